/*
 * Stand-in for the app framework's HTTP client: runs each request on a background thread with
 * HttpURLConnection (form fields, or multipart when a FileBinary is among them) and tells the
 * listener on the main looper. The server's session cookie is kept and sent back.
 */
package com.manggeek.android.geek.http;

import android.os.Handler;
import android.os.Looper;

import com.manggeek.android.geek.cache.StringCache;

import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GeekHttp {
    private static final GeekHttp HTTP = new GeekHttp();
    /** The session cookie is kept like the other cached strings, so it outlives the process. */
    private static final String COOKIE = "GEEK_HTTP_COOKIE";
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger pending = new AtomicInteger();

    public static GeekHttp getHttp() {
        return HTTP;
    }

    public void post(int what, String url, HttpParams params, OnResponseListener listener) {
        request(what, "POST", url, params, listener);
    }

    public void get(int what, String url, HttpParams params, OnResponseListener listener) {
        request(what, "GET", url, params, listener);
    }

    /** How many requests are still waiting for their answer. */
    public int pending() {
        return pending.get();
    }

    @SuppressWarnings("unchecked")
    private void request(final int what, final String method, final String url, final HttpParams params,
                         final OnResponseListener listener) {
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception error = null;
                try {
                    body = execute(method, url, params);
                } catch (Exception e) {
                    error = e;
                }
                final Response<String> response = new Response<>(body, error);
                pending.decrementAndGet();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (response.getException() == null) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                });
            }
        });
    }

    private static String execute(String method, String url, HttpParams params) throws IOException {
        boolean multipart = false;
        for (Object value : params.getFields().values()) {
            multipart |= value instanceof FileBinary;
        }
        String query = encode(params);
        HttpURLConnection connection = (HttpURLConnection) new URL("GET".equals(method) && !query.isEmpty()
                ? url + (url.contains("?") ? "&" : "?") + query : url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        String cookie = StringCache.get(COOKIE);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            if (multipart) {
                String boundary = "----geek" + System.nanoTime();
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                writeMultipart(connection.getOutputStream(), boundary, params);
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
        }
        int code = connection.getResponseCode();
        String session = connection.getHeaderField("Set-Cookie");
        if (session != null) {
            StringCache.put(COOKIE, session.split(";")[0]);
        }
        InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
        String body = read(in);
        connection.disconnect();
        if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new IOException("HTTP " + code + ": " + body);
        }
        return body;
    }

    private static String encode(HttpParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.getFields().entrySet()) {
            if (entry.getValue() == null || entry.getValue() instanceof FileBinary) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, String boundary, HttpParams params) throws IOException {
        for (Map.Entry<String, Object> entry : params.getFields().entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (value instanceof FileBinary) {
                FileBinary binary = (FileBinary) value;
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + binary.getFile().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                long total = Math.max(1, binary.getFile().length());
                long sent = 0;
                InputStream in = new FileInputStream(binary.getFile());
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    binary.progress((int) (sent * 100 / total));
                }
                in.close();
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + value)
                        .getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
