/*
 * Stand-in for NoHttp's download request (the library is not served by any registry): where a URL
 * is to be saved and how.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest {
    final String url;
    final RequestMethod method;
    final String folder;
    final String fileName;
    final boolean isRange;
    final boolean isDeleteOld;

    public DownloadRequest(String url, RequestMethod method, String folder, String fileName, boolean isRange,
                           boolean isDeleteOld) {
        this.url = url;
        this.method = method;
        this.folder = folder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }
}
