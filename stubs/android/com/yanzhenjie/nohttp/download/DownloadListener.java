/*
 * Stand-in for NoHttp's download listener (the library is not served by any registry): told on the
 * main looper how a download goes.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    /** rangeSize: bytes already on disk when resuming; allCount: the file's full size, -1 if unknown. */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress in percent; fileCount: bytes on disk; speed: bytes a second. */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
