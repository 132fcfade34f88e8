package com.garvorix.banmazhu.util;

/**
 * Version name helpers.
 */
public class VersionUtil {

    /**
     * Whether the version is newer than the installed one, comparing the dotted parts as numbers
     * from the left, so that 1.10 is newer than 1.9 and 1.0.1 newer than 1.0.
     */
    public static boolean isNewer(String version, String installed) {
        String[] parts = version.split("\\.");
        String[] installedParts = installed.split("\\.");
        for (int i = 0; i < Math.max(parts.length, installedParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
            int installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i].trim()) : 0;
            if (part != installedPart) {
                return part > installedPart;
            }
        }
        return false;
    }
}
