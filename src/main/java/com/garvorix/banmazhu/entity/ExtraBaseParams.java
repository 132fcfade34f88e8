package com.garvorix.banmazhu.entity;

import com.manggeek.android.geek.http.HttpParams;

/**
 * Request fields that start empty.
 */
public class ExtraBaseParams extends HttpParams {
}
