/*
 * Part of the backend stand-in: one request's fields (query, form or multipart) and its session.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {
    public final Backend backend;
    public final Db db;
    public final Map<String, String> fields = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private String session;
    String newSession;

    Req(Backend backend, HttpExchange exchange, byte[] body) throws UnsupportedEncodingException {
        this.backend = backend;
        this.db = backend.db;
        decode(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (body.length > 0) {
            decode(new String(body, StandardCharsets.UTF_8));
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("SID=")) {
                    session = part.trim().substring(4);
                }
            }
        }
        // The organization that the user works in now is the one its last request named.
        Db.Row current = db.sessions.get(session);
        if (current != null && has("organizationId") && has("userId") && str("userId").equals(current.str("userId"))) {
            current.put("organizationId", str("organizationId"));
        }
    }

    private void decode(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = between(headers, "name=\"");
            if (name == null) {
                continue;
            }
            if (headers.contains("filename=\"")) {
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start) {
        int i = text.indexOf(start);
        return i < 0 ? null : text.substring(i + start.length(), text.indexOf('"', i + start.length()));
    }

    public boolean has(String key) {
        String value = fields.get(key);
        return value != null && !value.isEmpty() && !"null".equals(value);
    }

    /** The field, or null when it is missing, empty or "null". */
    public String str(String key) {
        return has(key) ? fields.get(key) : null;
    }

    /** The field, or the reply "10001" with msg when it is missing. */
    public String need(String key, String msg) throws Reply {
        if (!has(key)) {
            throw Reply.fail(msg);
        }
        return fields.get(key);
    }

    public int integer(String key, int otherwise) {
        try {
            return has(key) ? Integer.parseInt(str(key).trim()) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The logged-in user of this request: its userId field, else its session's. */
    public String userId() throws Reply {
        if (has("userId")) {
            return str("userId");
        }
        Db.Row current = db.sessions.get(session);
        if (current == null) {
            throw new Reply("10002", "请重新登录");
        }
        return current.str("userId");
    }

    /** The company of this request: its organizationId field, else its session's. */
    public String organizationId() throws Reply {
        if (has("organizationId")) {
            return str("organizationId");
        }
        Db.Row current = db.sessions.get(session);
        if (current == null) {
            throw new Reply("10002", "请重新登录");
        }
        return current.str("organizationId");
    }

    /** Starts a session for the user in the company; the answer sets its cookie. */
    public void login(String userId, String organizationId) {
        newSession = db.newId() + "-" + System.nanoTime();
        db.sessions.put(newSession, new Db.Row().with("userId", userId).with("organizationId", organizationId));
    }

    public void logout() {
        db.sessions.remove(session);
    }
}
