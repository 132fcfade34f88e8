/*
 * Stand-in for the app framework's screen helpers.
 */
package com.manggeek.android.geek.utils;

import android.content.res.Resources;

public class Window {
    public static int getWith() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int toPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
