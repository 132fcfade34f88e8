/*
 * Stand-in for the app framework's log and toast helpers.
 */
package com.manggeek.android.geek.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.manggeek.android.geek.GeekApplication;

public class PrintUtil {
    private static final String TAG = "geek";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void toastMakeText(String text) {
        toastMakeText(GeekApplication.getContext(), text);
    }

    public static void toastMakeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
