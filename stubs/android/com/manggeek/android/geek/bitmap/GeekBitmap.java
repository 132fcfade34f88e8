/*
 * Stand-in for the app framework's image loader: decodes a file path or a URL off the main thread
 * and shows it in the ImageView; a picture that can't be had leaves the view as it is.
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

public class GeekBitmap {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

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
            return BitmapFactory.decodeFile(path);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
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
