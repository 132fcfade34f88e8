/*
 * Stand-in for the app framework's answer: {"code":"10000","msg":"...","data":...}, where code
 * "10000" is success.
 */
package com.manggeek.android.geek.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.manggeek.android.geek.utils.JSONUtil;
import com.manggeek.android.geek.utils.PrintUtil;

import java.util.List;

public class Result {
    public static final String SUCCESS = "10000";
    private String code;
    private String msg;
    private String data;

    public Result(String code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Result parse(String body) {
        try {
            JsonObject object = JsonParser.parseString(body).getAsJsonObject();
            return new Result(JSONUtil.asText(object.get("code")), JSONUtil.asText(object.get("msg")),
                    JSONUtil.asText(object.get("data")));
        } catch (RuntimeException e) {
            return new Result("-1", "数据解析错误", null);
        }
    }

    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public <T> T getObj(Class<T> cls) {
        return JSONUtil.getObj(data, cls);
    }

    public <T> List<T> getListObj(Class<T> cls) {
        return JSONUtil.getListObj(data, cls);
    }

    public void printErrorMsg() {
        if (msg != null && !msg.isEmpty()) {
            PrintUtil.toastMakeText(msg);
        }
    }
}
