/*
 * Stand-in for NoHttp's download queue (the library is not served by any registry): runs its
 * downloads one after another on a background thread with HttpURLConnection, writing into
 * folder/fileName (through fileName.tmp, so a partial file never has the final name), and tells
 * the listener on the main looper.
 */
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads run one at a time on a single background thread, and every listener call is posted to
 * the main looper. NoHttp's own queue from newDownloadQueue() runs several downloads at once, so
 * here a second add waits until the first download has finished or failed.
 */
public class DownloadQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, e);
                        }
                    });
                }
            }
        });
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) throws IOException {
        File folder = new File(request.folder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        final File target = new File(folder, request.fileName);
        File temp = new File(folder, request.fileName + ".tmp");
        if (target.exists()) {
            if (!request.isDeleteOld) {
                finish(what, target, listener);
                return;
            }
            target.delete();
        }
        long range = request.isRange && temp.isFile() ? temp.length() : 0;
        if (range == 0) {
            temp.delete();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(request.method.name());
        if (range > 0) {
            connection.setRequestProperty("Range", "bytes=" + range + "-");
        }
        int code = connection.getResponseCode();
        if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + request.url);
        }
        if (code != HttpURLConnection.HTTP_PARTIAL) {
            range = 0;
        }
        long length = connection.getContentLength();
        final long all = length < 0 ? -1 : length + range;
        final long rangeSize = range;
        final Headers headers = new Headers(connection.getHeaderFields());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what, rangeSize > 0, rangeSize, headers, all);
            }
        });

        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(temp, range > 0);
        long count = range;
        long started = SystemClock.elapsedRealtime();
        int shown = -1;
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                count += n;
                final int progress = all > 0 ? (int) (count * 100 / all) : 0;
                if (progress != shown) {
                    shown = progress;
                    final long fileCount = count;
                    long millis = Math.max(1, SystemClock.elapsedRealtime() - started);
                    final long speed = (count - rangeSize) * 1000 / millis;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(what, progress, fileCount, speed);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        if (all > 0 && count < all) {
            throw new IOException("download ended at " + count + " of " + all + " bytes");
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot rename " + temp + " to " + target);
        }
        finish(what, target, listener);
    }

    private void finish(final int what, final File file, final DownloadListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(what, file.getAbsolutePath());
            }
        });
    }
}
