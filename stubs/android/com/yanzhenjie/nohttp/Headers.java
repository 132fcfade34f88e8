/*
 * Stand-in for NoHttp's response headers (the library is not served by any registry): the header
 * fields of an answer.
 */
package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {
    private final Map<String, List<String>> fields;

    public Headers(Map<String, List<String>> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return String.valueOf(fields);
    }
}
