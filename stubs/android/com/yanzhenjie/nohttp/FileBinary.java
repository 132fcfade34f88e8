/*
 * Stand-in for NoHttp's file part: a file sent as a multipart field, reporting its progress to an
 * upload listener.
 */
package com.yanzhenjie.nohttp;

import java.io.File;

public class FileBinary {
    private final File file;
    private int what;
    private OnUploadListener uploadListener;

    public FileBinary(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setUploadListener(int what, OnUploadListener uploadListener) {
        this.what = what;
        this.uploadListener = uploadListener;
    }

    /** Called by the sender as the bytes go out. */
    public void progress(int percent) {
        if (uploadListener != null) {
            uploadListener.onProgress(what, percent);
        }
    }
}
