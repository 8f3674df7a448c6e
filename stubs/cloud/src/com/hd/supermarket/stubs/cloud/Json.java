package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The reply envelopes the callers read.
 */
final class Json {

    private Json() {
    }

    /**
     * A JSON object from key, value pairs.
     */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    static JSONArray arr(Collection<?> items) {
        return new JSONArray(new java.util.ArrayList<>(items));
    }

    /**
     * BaseDto {code:0, msg}.
     */
    static JSONObject ok(Object msg) {
        return obj("code", 0, "msg", msg);
    }

    /**
     * {code:-1, msg, message}: the failure every envelope understands.
     */
    static JSONObject err(String msg) {
        return obj("code", -1, "msg", msg, "message", msg, "returnCode", "error");
    }

    /**
     * {returnCode:"ok", ...}.
     */
    static JSONObject rc(Object... kv) {
        JSONObject o = obj("returnCode", "ok", "message", "success");
        o.putAll(obj(kv));
        return o;
    }

    static JSONObject rcErr(String message) {
        return obj("returnCode", "error", "message", message);
    }

    /**
     * {code:0, data, msg}.
     */
    static JSONObject data(Object data) {
        return obj("code", 0, "msg", "success", "message", "success", "data", data);
    }

    /**
     * {code:0, result} of the REST paths.
     */
    static JSONObject result(Object result) {
        return obj("code", 0, "msg", "success", "message", "success", "result", result);
    }

    /**
     * The stock server's list {code:0, total, items}.
     */
    static JSONObject items(Collection<?> page, int total) {
        return obj("code", 0, "message", "success", "total", total, "items", arr(page));
    }

    /**
     * The answer of a path that only relays a third party this machine cannot reach, and of the
     * payment set-ups: a plain refusal.
     */
    static JSONObject unavailable(String what) {
        return err(what + "不可用（云端替身未接入）");
    }
}
