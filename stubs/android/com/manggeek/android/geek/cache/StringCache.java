/*
 * Stand-in for the app framework's string cache: strings kept in the application's
 * SharedPreferences.
 */
package com.manggeek.android.geek.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.manggeek.android.geek.GeekApplication;

public class StringCache {
    private static SharedPreferences preferences() {
        return GeekApplication.getContext().getSharedPreferences("geek_string_cache", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return preferences().getString(key, null);
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    public static boolean remove(String key) {
        return preferences().edit().remove(key).commit();
    }
}
