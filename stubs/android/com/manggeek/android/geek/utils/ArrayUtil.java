/*
 * Stand-in for the app framework's list helpers: lists are kept as comma-separated strings.
 */
package com.manggeek.android.geek.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {
    public static String listToString(List<?> list) {
        if (list == null) {
            return "";
        }
        return TextUtils.join(",", list);
    }

    public static List<String> strToList(String str) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        for (String item : str.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }
}
