/*
 * Stand-in for the app framework's image loader: decodes a file path or a URL off the main thread
 * and shows it in the ImageView; a picture that can't be had leaves the view as it is. The photo
 * bucket's hosts as the app writes them are not here: the system property "bucket" names where its
 * files are served instead (e.g. -Dbucket=http://127.0.0.1:8080/files/, the backend stand-in), and
 * an address on one of those hosts is loaded from there by the name after the host.
 */
package com.manggeek.android.geek.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class GeekBitmap {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<String> BUCKET_HOSTS = Arrays.asList("images.example", "images.oss.example",
            "oss-bucket.example", "photos.example", "photos.oss.example");

    public static void display(Context context, final ImageView imageView, final String path) {
        if (path == null || imageView == null) {
            return;
        }
        imageView.setTag(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(path);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String path) {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path);
        }
        try {
            URL url = new URL(path);
            String bucket = System.getProperty("bucket");
            if (bucket != null && BUCKET_HOSTS.contains(url.getHost())) {
                url = new URL(bucket + url.getPath().substring(1));
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
