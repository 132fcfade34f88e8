/*
 * Stand-in for NoHttp's response listener (the library is not served by any registry): told of a
 * request's answer on the main thread.
 */
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
