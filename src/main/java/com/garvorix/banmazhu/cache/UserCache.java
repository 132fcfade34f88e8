/*
 * Keeps the signed-in user as a JSON string and a separate photo string in StringCache under two
 * fixed keys; reads turn an empty or missing entry into null, and clean and cleanPhoto each remove
 * one key independently.
 */
package com.garvorix.banmazhu.cache;

import android.text.TextUtils;

import com.manggeek.android.geek.cache.StringCache;
import com.manggeek.android.geek.utils.JSONUtil;
import com.garvorix.banmazhu.bean.User;

public class UserCache extends StringCache {
    private static final String USER_CONTENT = "USER_CONTENT";
    private static final String USER_PHOTO = "USER_PHOTO";
    public static void putUser(User user){
        put(USER_CONTENT, JSONUtil.toString(user));
    }
    public static void putPhoto(String photo){
        put(USER_PHOTO, photo);
    }
    public static String getPhoto() {
        String photo = get(USER_PHOTO);
        return  (TextUtils.isEmpty(photo) ? null : photo);
    }
    public static User getUser(){
        String userString = get(USER_CONTENT);
        // Non-empty content is parsed back into a User with JSONUtil, the inverse of putUser.
        return (TextUtils.isEmpty(userString) ? null : JSONUtil.getObj(userString, User.class));
    }
    public static boolean clean(){
        return remove(USER_CONTENT);
    }
    public static boolean cleanPhoto(){
        return remove(USER_PHOTO);
    }
    public static boolean isUser(){
        return getUser()==null;
    }
}
