/*
 * Stand-in for the app framework's JSON helpers, on Gson.
 */
package com.manggeek.android.geek.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSONUtil {
    private static final Gson GSON = new Gson();

    public static String toString(Object object) {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            // What Gson may not take apart on this JVM (an exception's closed fields) is written as its text.
            return GSON.toJson(String.valueOf(object));
        }
    }

    public static <T> T getObj(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> List<T> getListObj(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(GSON.fromJson(element, cls));
        }
        return list;
    }

    /** The top-level fields of a JSON object: strings as themselves, objects and arrays as their JSON. */
    public static Map<String, Object> getMapStr(String json) {
        Map<String, Object> map = new LinkedHashMap<>();
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), asText(entry.getValue()));
        }
        return map;
    }

    public static String asText(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
