/* Stand-in for the Me pages' endpoints: profiles (user.api.example getUser), flower statistics
   (flower.api.example getUserTong), the app server's release versions (apps.example) and each user's notice
   reminder settings (notice.example), seeded from mine.json. Reminder changes are kept per signed-in user. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MineRoutes {
    private final JsonObject data;
    /** puid -> that user's reminder settings, made from the seed on first use. */
    private final Map<String, JsonObject> reminds = new HashMap<>();

    private MineRoutes() throws IOException {
        data = StubServer.load("mine.json");
    }

    static void register(StubServer server) throws IOException {
        MineRoutes routes = new MineRoutes();
        server.route("user.api.example", "/apis/user/getUser", routes::getUser);
        server.route("flower.api.example", "/apis/flower/getUserTong", routes::getUserTong);
        server.route("apps.example", "/apis/version/getVersion", routes::getVersion);
        server.route("notice.example", "/apis/remind/getNoticeDetail", params -> routes.getRemind(params, "noticeDetail", false));
        server.route("notice.example", "/apis/remind/setNoticeDetail", params -> routes.setRemind(params, "noticeDetail", false));
        server.route("notice.example", "/apis/remind/getWxRemind", params -> routes.getRemind(params, "wxRemind", true));
        server.route("notice.example", "/apis/remind/setWxRemind", params -> routes.setRemind(params, "wxRemind", true));
    }

    private Object getUser(Map<String, String> params) {
        JsonObject profiles = data.getAsJsonObject("profiles");
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        if (!profiles.has(params.get("puid"))) {
            return error("用户不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("msg", profiles.get(params.get("puid")));
        return result;
    }

    /** The statistics of each of the users puids (comma-separated), in that order. */
    private Object getUserTong(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        JsonObject flowers = data.getAsJsonObject("flowers");
        JsonArray list = new JsonArray();
        for (String puid : params.get("puids").split(",")) {
            JsonObject count = new JsonObject();
            count.add("items", flowers.has(puid) ? flowers.get(puid) : new JsonArray());
            JsonObject flower = new JsonObject();
            flower.add("count", count);
            list.add(flower);
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("data", list);
        return result;
    }

    private Object getVersion(Map<String, String> params) {
        JsonObject versions = data.getAsJsonObject("versions");
        if (!versions.has(params.get("packageName"))) {
            return error("没有该应用的版本");
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("msg", versions.get(params.get("packageName")));
        return result;
    }

    private synchronized JsonObject remindsOf(String puid) {
        return reminds.computeIfAbsent(puid, p -> data.getAsJsonObject("reminds").deepCopy());
    }

    /** The setting's state under data: as it is (0/1), or wrapped as {remindState} for WeChat. */
    private Object getRemind(Map<String, String> params, String key, boolean wrapped) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        return remindResult(remindsOf(params.get("_puid")).get(key).getAsInt(), wrapped);
    }

    private Object setRemind(Map<String, String> params, String key, boolean wrapped) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        String state = params.get("state");
        if (!"0".equals(state) && !"1".equals(state)) {
            return error("参数错误");
        }
        remindsOf(params.get("_puid")).addProperty(key, Integer.parseInt(state));
        return remindResult(Integer.parseInt(state), wrapped);
    }

    private static JsonObject remindResult(int state, boolean wrapped) {
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        if (wrapped) {
            JsonObject remind = new JsonObject();
            remind.addProperty("remindState", state);
            result.add("data", remind);
        } else {
            result.addProperty("data", state);
        }
        return result;
    }

    private static JsonElement error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("result", 0);
        result.addProperty("errorMsg", message);
        return result;
    }
}
