/*
 * Stand-in for NoHttp's upload listener: the percentage of a file part that has been sent.
 */
package com.yanzhenjie.nohttp;

public interface OnUploadListener {
    void onProgress(int what, int progress);
}
