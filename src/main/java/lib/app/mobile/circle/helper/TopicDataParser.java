package lib.app.mobile.circle.helper;

import android.content.Context;

import com.elnoren.mobile.group.module.TopicOffsetData;
import com.fanzhou.loader.Result;

import org.json.JSONObject;

import lib.json.GsonProvider;

/**
 * Reads a page of a group's topics, {result, data: {list, folder_list, lastPage, lastValue, userAuth}, errorMsg},
 * into a Result: status 1 with the page as its data, or the error message.
 */
public class TopicDataParser {
    public static void parse(Context context, Result result, Class<?> itemType) {
        if (result.getRawData() == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result.getRawData());
            result.setStatus(json.optInt("result"));
            result.setMessage(json.optString(result.getStatus() == 1 ? "msg" : "errorMsg"));
            JSONObject data = json.optJSONObject("data");
            result.setData(GsonProvider.getGson().fromJson(data == null ? "{}" : data.toString(), TopicOffsetData.class));
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage("数据解析失败");
            result.setData(new TopicOffsetData());
        }
    }
}
