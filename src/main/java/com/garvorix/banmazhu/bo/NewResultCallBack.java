package com.garvorix.banmazhu.bo;

import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.http.ResultCallBack;

/**
 * Response listener of the bo calls: hands the parsed result to onResultSuccess.
 */
public abstract class NewResultCallBack extends ResultCallBack {
    @Override
    public void onSuccess(int what, Result result) {
        onResultSuccess(what, result);
    }

    public abstract void onResultSuccess(int what, Result result);
}
