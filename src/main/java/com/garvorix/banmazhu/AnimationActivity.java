/*
 * An empty activity that adds nothing to what BaseActivity provides.
 */
package com.garvorix.banmazhu;

public class AnimationActivity extends BaseActivity {

}
