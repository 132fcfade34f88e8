/*
 * Stand-in for NoHttp's entry point (the library is not served by any registry): makes download
 * queues and download requests.
 */
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

public class NoHttp {

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue();
    }

    /**
     * isRange resumes a partial download left in the folder; isDeleteOld deletes a finished file of
     * the same name first (otherwise that file is reported finished at once).
     */
    public static DownloadRequest createDownloadRequest(String url, RequestMethod method, String folder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, method, folder, fileName, isRange, isDeleteOld);
    }
}
