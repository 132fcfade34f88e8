/*
 * Stand-in for the app framework's request fields: form fields, in order, of which a FileBinary
 * value makes the request multipart.
 */
package com.manggeek.android.geek.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public Map<String, Object> getFields() {
        return fields;
    }
}
