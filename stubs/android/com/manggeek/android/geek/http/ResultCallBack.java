/*
 * Stand-in for the app framework's response listener: turns the body into a Result; a request
 * that fails on the way gives a Result with code "-1" and a network message.
 */
package com.manggeek.android.geek.http;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public abstract class ResultCallBack implements OnResponseListener<String> {
    @Override
    public void onSucceed(int what, Response<String> response) {
        onSuccess(what, Result.parse(response.get()));
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        onSuccess(what, new Result("-1", "网络连接失败", null));
    }

    public abstract void onSuccess(int what, Result result);
}
