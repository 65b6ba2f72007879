/*
 * Resolves a playable URL for an attachment video on a background task and hands a Result to a
 * lifecycle-bound callback. fetchPlayResult takes one of two paths. With no resid and no
 * objectId2, it queries the object play URL and parses a result/msg reply. Otherwise it fetches a
 * token, then requests the video URL, preferring the hd link over sd. The Result starts as status
 * 0 with a retry message, so each early return and each caught exception yields that failure.
 */
package cloud.belrafen;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import app.config.ApiUrls;

import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.base.net.http.HttpClient2;
import app.util.common.HttpLocationUtils;
import app.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayLoader {

    public AttVideo video;
    public Context context;

    public VideoPlayLoader(Context context, AttVideo video) {
        this.video = video;
        this.context = context;
    }

    public void loadVideoUrl(LifecycleOwner owner, TaskCallback<Result> callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Result>() {
            @Override
            public Result doInBackground() {
                // fetchPlayResult makes blocking HTTP calls, so it runs inside a BackgroundTask
                // rather than on the caller's thread.
                return fetchPlayResult();
            }
        }).observe(owner, callback);
    }

    public Result fetchPlayResult() {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("暂时无法播放，请稍后再试….");
        try {
            if (video == null) {
                return result;
            }
            String resId = video.getResid();
            // Branch example: with resid and objectId2 both empty and objectId "x", the object
            // play URL path is taken. A non-empty resid or objectId2 takes the token path instead.
            if (StringUtils.isEmpty(resId) && StringUtils.isEmpty(video.getObjectId2())) {
                if (!StringUtils.isEmpty(video.getObjectId())) {
                    result.setRawData(HttpLocationUtils.getString(ApiUrls.getObjectPlayUrl(video.getObjectId())));
                    //解析播放地址结果
                    parseResult(result);
                } else {
                    result.setStatus(0);
                    result.setMessage("暂时无法播放，请稍后再试….");
                }
            } else {
                String json = HttpClient2.get(ApiUrls.getTokenUrl());
                if (StringUtils.isEmpty(json)) {
                    return result;
                }
                JSONObject obj = new JSONObject(json);
                // A reply whose "result" is false or absent stops here with the default failure.
                if (!obj.optBoolean("result")) {
                    return result;
                }
                String token = obj.optString("_token");
                if (StringUtils.isEmpty(token)) {
                    return result;
                }
                json = HttpClient2.get(
                        ApiUrls.getVideoUrl(AccountManager.getInstance().getAccount().getPuid(), resId,
                                video.getObjectId2(), token));
                // A non-JSON or empty reply makes parsing throw. The catch below then returns the
                // Result with its default failure.
                result = parseHdSdResult(result, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void parseResult(Result result) {
        if (StringUtils.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result.getRawData());

            // Success requires "result" to equal 1; optInt also accepts numeric strings such as
            // "1".
            if (obj.optInt("result") == 1) {
                // On success the play URL arrives in the "msg" field.
                String url = obj.optString("msg");
                if (!StringUtils.isEmpty(url)) {
                    result.setData(url);
                    result.setStatus(1);
                } else {
                    result.setMessage("暂时无法播放，请稍后再试!");
                }
            } else {
                String msg = obj.optString("errorMsg");
                if (StringUtils.isEmpty(msg)) {
                    msg = "暂时无法播放，请稍后再试!";
                }
                result.setMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.setMessage("暂时无法播放，请稍后再试!");
        }
    }

    /**
     * 解析在线视频地址数据
     */
    private Result parseHdSdResult(Result result, String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject.optBoolean("result")) {
            // If "data" is absent, json is null and the next line throws. fetchPlayResult's catch
            // then returns the Result with status 0 and the default message.
            JSONObject json = jsonObject.optJSONObject("data");
            String hd = json.optString("hd");
            if (StringUtils.isEmpty(hd)) {
                String sd = json.optString("sd");
                if (StringUtils.isEmpty(sd)) {
                    // With neither link present, the status stays 0 and the message keeps its
                    // default text.
                    result.setStatus(0);
                } else {
                    result.setStatus(1);
                    result.setData(sd);
                }
            } else {
                result.setStatus(1);
                result.setData(hd);
            }
        } else {
            // optString gives an empty string when "msg" is absent, so the message can end up
            // empty.
            result.setMessage(jsonObject.optString("msg"));
        }
        return result;
    }
}
