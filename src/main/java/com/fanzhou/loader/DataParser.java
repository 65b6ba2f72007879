/*
 * Parses the JSON text that a loader left in a Result into its fields, in place. parseResultStatus
 * reads result as the status and takes msg or errorMsg depending on it. parseObject builds on that
 * and adds data. parseMsgObject reads msg as the data and throws on bad JSON instead of setting a
 * message.
 */
package com.fanzhou.loader;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reads a Result's raw reply {result, msg, errorMsg}: as a status and message, or with msg as the data.
 */
public class DataParser {
    public static void parseResultStatus(Context context, Result result) {
        // With no text, for example after a failed request, the result is left untouched.
        if (result.getRawData() == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result.getRawData());
            result.setStatus(json.optInt("result"));
            // Status 1 picks msg and any other value picks errorMsg. A missing key gives "" from
            // optString.
            result.setMessage(json.optString(result.getStatus() == 1 ? "msg" : "errorMsg"));
        } catch (Exception e) {
            result.setMessage("数据解析失败");
        }
    }

    public static <T> void parseMsgObject(Result<T> result, Class<T> type) throws Exception {
        JSONObject json = new JSONObject(result.getRawData());
        result.setResult(json.optInt("result"));
        result.setStatus(result.getResult());
        // The null default keeps a missing errorMsg null rather than empty.
        result.setMessage(json.optString("errorMsg", null));
        Object msg = json.opt("msg");
        if (result.getResult() == 1 && msg != null) {
            // String.valueOf keeps a plain msg as text. Any other type goes through Gson, so msg
            // must be JSON that Gson can read as that type.
            result.setData(type == String.class ? type.cast(String.valueOf(msg)) : new Gson().fromJson(msg.toString(), type));
        }
    }

    /** Reads {result, data, msg, errorMsg}: status and message, and data as the type. */
    public static <T> void parseObject(Context context, Result result, Class<T> type) {
        parseResultStatus(context, result);
        // Checked again because parseResultStatus returned early without setting anything.
        if (result.getRawData() == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(result.getRawData()).optJSONObject("data");
            if (data != null) {
                result.setData(new Gson().fromJson(data.toString(), type));
            }
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage("数据解析失败");
        }
    }
}
