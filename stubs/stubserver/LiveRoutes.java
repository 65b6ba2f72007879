/* Stand-in for the live and voice servers: RTC tokens for voice calls (im.example getRtcToken), live stream
   status (live.library.example updateStatus, getStatus) and live room passwords (zhibo.vendor.example getLivePwd,
   live.vendor.example checkPwd), seeded from live.json. Password checks passed are kept per signed-in user. */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LiveRoutes {
    private final JsonObject data;
    /** "room/puid" of each user who gave a room's right password. */
    private final Set<String> passed = new HashSet<>();

    private LiveRoutes() throws IOException {
        data = StubServer.load("live.json");
    }

    static void register(StubServer server) throws IOException {
        LiveRoutes routes = new LiveRoutes();
        server.route("im.example", "/apis/rtc/getRtcToken", routes::getRtcToken);
        server.route("live.library.example", "/apis/live/updateStatus", routes::updateStatus);
        server.route("live.library.example", "/apis/live/getStatus", routes::getStatus);
        server.route("zhibo.vendor.example", "/apis/live/getLivePwd", routes::getLivePwd);
        server.route("live.vendor.example", "/apis/live/checkPwd", routes::checkPwd);
    }

    /** A token for the signed-in user in the channel, signed with the app certificate. */
    private Object getRtcToken(Map<String, String> params) throws Exception {
        String puid = params.get("_puid");
        if (puid == null) {
            return result(0, "未登录");
        }
        String channel = params.get("channelName");
        if (!puid.equals(params.get("puid")) || channel == null || channel.isEmpty()) {
            return result(0, "参数错误");
        }
        JsonObject rtc = data.getAsJsonObject("rtc");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest((rtc.get("certificate").getAsString() + ":" + channel + ":" + puid).getBytes(StandardCharsets.UTF_8));
        StringBuilder token = new StringBuilder("006");
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", hash[i]));
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("rtc_appid", rtc.get("appId").getAsString());
        msg.addProperty("rtc_video_token", token.toString());
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("msg", msg);
        return result;
    }

    /** Sets the status of the user's own stream. */
    private Object updateStatus(Map<String, String> params) {
        JsonObject stream = data.getAsJsonObject("streams").getAsJsonObject(String.valueOf(params.get("streamName")));
        if (stream == null || !stream.get("owner").getAsString().equals(params.get("_puid"))
                || !stream.get("vdoid").getAsString().equals(params.get("vdoid"))) {
            return result(0, "直播不存在");
        }
        stream.addProperty("status", Integer.parseInt(params.get("status")));
        return result(1, "ok");
    }

    private Object getStatus(Map<String, String> params) {
        JsonObject stream = data.getAsJsonObject("streams").getAsJsonObject(String.valueOf(params.get("streamName")));
        if (stream == null) {
            return result(0, "直播不存在");
        }
        JsonObject result = result(1, "ok");
        result.add("status", stream.get("status"));
        return result;
    }

    /** Whether the user must give the room's password; its creator gets it. */
    private Object getLivePwd(Map<String, String> params) {
        String puid = params.get("_puid");
        JsonObject room = data.getAsJsonObject("rooms").getAsJsonObject(String.valueOf(params.get("id")));
        if (puid == null) {
            return result(0, "未登录");
        }
        if (room == null) {
            return result(0, "直播不存在");
        }
        String pwd = room.get("pwd").getAsString();
        boolean creator = room.get("creator").getAsString().equals(puid);
        JsonObject result = result(1, "ok");
        result.addProperty("needPwd", !pwd.isEmpty() && !creator && !passed.contains(params.get("id") + "/" + puid));
        if (creator) {
            result.addProperty("pwd", pwd);
        }
        return result;
    }

    private Object checkPwd(Map<String, String> params) {
        String puid = params.get("_puid");
        JsonObject room = data.getAsJsonObject("rooms").getAsJsonObject(String.valueOf(params.get("id")));
        if (puid == null) {
            return result(0, "未登录");
        }
        if (room == null) {
            return result(0, "直播不存在");
        }
        if (!room.get("pwd").getAsString().equals(params.get("pwd"))) {
            return result(0, "密码错误");
        }
        passed.add(params.get("id") + "/" + puid);
        return result(1, "ok");
    }

    private static JsonObject result(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("result", code);
        result.addProperty("msg", msg);
        return result;
    }
}
