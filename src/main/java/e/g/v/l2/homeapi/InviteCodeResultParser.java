/*
 * Turns a raw invite-code JSON body into an InviteCodeResult, filling different fields depending
 * on the integer "result" code. The body text is read first. The parsing task then goes to
 * AsyncTaskRunner.runOrDefault, together with an empty InviteCodeResult as the default value.
 * result and sysid are set for every code before the switch picks which of msg, data, errorCode
 * and errorMsg follow.
 */
package e.g.v.l2.homeapi;

import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.InviteCodeResultData;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import common.json.JsonUtils;
import app.core.base.net.converter.ResponseConverter;
import app.platform.base.util.AsyncTaskRunner;
import app.platform.base.util.ThrowingTask;
import app.base.util.StringUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class InviteCodeResultParser extends ResponseConverter<InviteCodeResult> {
    @Override
    public InviteCodeResult convert(ResponseBody body) throws IOException {
        // A ResponseBody can be read only once, so the text is captured here and the task works on
        // the string.
        final String json = body.string();
        return AsyncTaskRunner.runOrDefault(new InviteCodeResult(), new ThrowingTask<InviteCodeResult>() {
            @Override
            public InviteCodeResult run() throws Throwable {
                InviteCodeResult result = new InviteCodeResult();
                JSONObject object = new JSONObject(json);
                // optInt gives 0 when "result" is missing or not numeric, and 0 falls to the
                // default branch.
                int r = object.optInt("result");
                result.setResult(r);
                result.setSysid(object.optString("sysid"));

                switch (r) {
                    // Codes 1 and 3 carry only a message.
                    case 1:
                    case 3:
                    {
                        result.setMsg(object.optString("msg"));
                        break;
                    }
                    // Codes 2, 5 and 6 carry a message and a "data" object; optJSONObject yields
                    // null when the key is absent or is not an object.
                    case 2:
                    case 5:
                    case 6: {
                        result.setMsg(object.optString("msg"));
                        JSONObject jsonObject = object.optJSONObject("data");
                        InviteCodeResultData resultData = JsonUtils.fromJson(jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : null, InviteCodeResultData.class);
                        result.setData(resultData);
                        break;
                    }
                    // Code 4 carries data but no message.
                    case 4: {
                        JSONObject jsonObject = object.optJSONObject("data");
                        InviteCodeResultData resultData = JsonUtils.fromJson(((jsonObject instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(jsonObject) : null), InviteCodeResultData.class);
                        result.setData(resultData);
                        break;
                    }
                    // Every other code is treated as an error, and here "msg" is read as a JSON
                    // object, so a plain-string msg leaves data null. E.g.
                    // {"result":0,"errorCode":7,"errorMsg":"x"} gives errorCode 7, errorMsg "x"
                    // and data null.
                    default: {
                        result.setErrorCode(object.optInt("errorCode"));
                        result.setErrorMsg(object.optString("errorMsg"));
                        JSONObject jsonObject = object.optJSONObject("msg");
                        String jsonData = null;
                        if (jsonObject != null) {
                            jsonData = (jsonObject instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString();
                        }
                        // Only a non-empty serialized object is passed to JsonUtils; otherwise
                        // data is set to null explicitly.
                        InviteCodeResultData resultData = StringUtils.isNotEmpty(jsonData) ? JsonUtils.fromJson(jsonData, InviteCodeResultData.class) : null;
                        result.setData(resultData);
                        break;
                    }
                }
                return result;
            }
        });
    }
}
