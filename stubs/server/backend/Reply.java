/*
 * Part of the backend stand-in: an answer other than success, thrown by a route.
 */
package backend;

public class Reply extends Exception {
    final String code;
    final Object data;

    public Reply(String code, String msg) {
        this(code, msg, null);
    }

    public Reply(String code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }

    /** A request the server refuses: code "10001" with the message the app toasts. */
    public static Reply fail(String msg) {
        return new Reply("10001", msg);
    }

    /** An empty list: code "10030". */
    public static Reply empty() {
        return new Reply("10030", "暂无数据");
    }
}
