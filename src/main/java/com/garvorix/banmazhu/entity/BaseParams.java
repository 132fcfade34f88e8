package com.garvorix.banmazhu.entity;

import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.cache.UserCache;
import com.manggeek.android.geek.http.HttpParams;

/**
 * Request fields that start with the cached user's userId and organizationId.
 */
public class BaseParams extends HttpParams {
    public BaseParams() {
        User user = UserCache.getUser();
        if (user != null) {
            put("userId", user.getUserId());
            put("organizationId", user.getOrganizationId());
        }
    }
}
