package com.fanzhou.loader;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads the status of a plain reply: its "result" becomes the status and its "msg" (or "errorMsg" when it
 * failed) the message.
 */
public class DataParser {
    public static void parseResultStatus(Context context, Result result) {
        if (result.getRawData() == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result.getRawData());
            result.setStatus(json.optInt("result"));
            result.setMessage(json.optString(result.getStatus() == 1 ? "msg" : "errorMsg"));
        } catch (Exception e) {
            result.setMessage("数据解析失败");
        }
    }
}
