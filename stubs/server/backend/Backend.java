/*
 * Stand-in for the app's backend (the real server can't be had): a small HTTP server that keeps
 * its data in memory and answers every path of bo/URL.java that the app calls, with
 * {"code":"10000","msg":"...","data":...}. Start alone: see README ("mvn -q test-compile exec:java"),
 * optionally with a newer version of the app to publish.
 * Tests start it in-process with Backend.start(0).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One route: answers a request from its fields. */
    public interface Route {
        Object handle(Req req) throws Reply;
    }

    private final Map<String, Route> routes = new HashMap<>();
    public final Db db = new Db();
    private HttpServer server;

    public Backend() {
        UserRoutes.register(this);
        ProjectRoutes.register(this);
        StaffRoutes.register(this);
        MessageRoutes.register(this);
        MineRoutes.register(this);
        SettingRoutes.register(this);
        ProgressRoutes.register(this);
        InfoRoutes.register(this);
        MoneyRoutes.register(this);
        MaterialRoutes.register(this);
    }

    /** Adds a route for a path as bo/URL.java writes it after the host, e.g. "user/login.do". */
    public void route(String path, Route route) {
        if (routes.put(path, route) != null) {
            throw new IllegalStateException("two routes for " + path);
        }
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.setExecutor(Executors.newFixedThreadPool(4));
        backend.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.serve(exchange);
            }
        });
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address that the app keeps in StringCache "url". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = read(exchange.getRequestBody());
        try {
            if (path.startsWith(Db.FILES)) {
                byte[] file = db.files.get(path.substring(Db.FILES.length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, ("no route " + path).getBytes("UTF-8"), "text/plain");
                return;
            }
            Req req = new Req(this, exchange, body);
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (db) {
                    data = route.handle(req);
                }
                answer.put("code", "10000");
                answer.put("msg", "操作成功");
                answer.put("data", data);
            } catch (Reply reply) {
                answer.put("code", reply.code);
                answer.put("msg", reply.getMessage());
                answer.put("data", reply.data);
            }
            if (req.newSession != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "SID=" + req.newSession + "; Path=/");
            }
            send(exchange, 200, GSON.toJson(answer).getBytes("UTF-8"), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Arguments: the port, then optionally the published version and the package file that it serves. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + backend.url());
        if (args.length > 2) {
            String name = "app-" + args[1] + ".apk";
            synchronized (backend.db) {
                backend.db.files.put(name, Files.readAllBytes(Paths.get(args[2])));
                backend.db.table("version").add(new Db.Row().with("version", args[1])
                        .with("downUrl", backend.url() + Db.FILES + name));
            }
            System.out.println("version " + args[1] + " published at " + backend.url() + Db.FILES + name);
        }
    }
}
