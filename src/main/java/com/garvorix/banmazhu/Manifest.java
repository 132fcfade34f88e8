/*
 * Holds one permission name string, joined from two literal parts.
 */
package com.garvorix.banmazhu;

public final class Manifest {
	public static final class permission {
		public static final String banmazhu="getui.permission.GetuiService."
				+ "com.garvorix.banmazhu";
	}
}
