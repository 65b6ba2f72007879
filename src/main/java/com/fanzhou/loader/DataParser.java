package com.fanzhou.loader;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reads a Result's raw reply of the form {result, msg, errorMsg}: msg becomes the data.
 */
public class DataParser {
    public static <T> void parseMsgObject(Result<T> result, Class<T> type) throws Exception {
        JSONObject json = new JSONObject(result.getRawData());
        result.setResult(json.optInt("result"));
        result.setMessage(json.optString("errorMsg", null));
        Object msg = json.opt("msg");
        if (result.getResult() == 1 && msg != null) {
            result.setData(type == String.class ? type.cast(String.valueOf(msg)) : new Gson().fromJson(msg.toString(), type));
        }
    }
}
