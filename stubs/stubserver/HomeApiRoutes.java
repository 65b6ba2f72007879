/* Stand-in for the home API endpoints that InviteCodeRepository and ActiveRepository call (HomeApi):
   invite codes held per user on apps.example (query, check, verify, recover, quit) and the activity
   feed on service.example (categories, and activities paged by lastValue), on in-memory data seeded
   from homeapi.json. The user of a code request is the signed-in one (the session cookie), or the uid that
   getHomeConfigByUid sends. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeApiRoutes {
    private final JsonObject data;
    /** Per user: the bound codes, the latest (active) last, and the codes they quit. */
    private final Map<String, List<String>> bound = new HashMap<>();
    private final Map<String, List<String>> quit = new HashMap<>();

    private HomeApiRoutes() throws IOException {
        data = StubServer.load("homeapi.json");
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("boundCodes").entrySet()) {
            List<String> codes = codes(bound, entry.getKey());
            for (JsonElement code : entry.getValue().getAsJsonArray()) {
                codes.add(code.getAsString());
            }
        }
    }

    static void register(StubServer server) throws IOException {
        HomeApiRoutes routes = new HomeApiRoutes();
        server.route("apps.example", "/apis/right/getHomeConfigByUid.jspx", routes::homeConfig);
        server.route("apps.example", "/apis/right/verifyIncode.jspx", routes::verify);
        server.route("apps.example", "/apis/right/quitIncode.jspx", routes::quit);
        server.route("service.example", "/apis/activity/getActivityType", params -> result(1, null, routes.data.get("activityTypes")));
        server.route("service.example", "/apis/activity/getActivityList", routes::activities);
    }

    private static List<String> codes(Map<String, List<String>> map, String uid) {
        List<String> codes = map.get(uid);
        if (codes == null) {
            codes = new ArrayList<>();
            map.put(uid, codes);
        }
        return codes;
    }

    private JsonObject unit(String code) {
        for (JsonElement element : data.getAsJsonArray("inviteCodes")) {
            if (element.getAsJsonObject().get("invitecode").getAsString().equalsIgnoreCase(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized Object homeConfig(Map<String, String> params) {
        List<String> codes = codes(bound, params.containsKey("uid") ? params.get("uid") : params.get("_puid"));
        JsonArray list = new JsonArray();
        for (int i = 0; i < codes.size(); i++) {
            JsonObject unit = unit(codes.get(i));
            JsonObject code = new JsonObject();
            code.addProperty("invitecode", codes.get(i));
            code.addProperty("dwcode", unit.get("dwcode").getAsString());
            code.addProperty("weburl", unit.get("weburl").getAsString());
            code.addProperty("isActive", i == codes.size() - 1 ? 1 : 0);
            list.add(code);
        }
        JsonObject codeData = new JsonObject();
        codeData.add("list", list);
        return result(1, null, codeData);
    }

    /** Checks a code; with loginId binds it; with func=recovery binds again a code the user quit. */
    private synchronized Object verify(Map<String, String> params) {
        String code = params.get("invitecode");
        JsonObject unit = unit(code);
        if (unit == null) {
            return error("邀请码不存在");
        }
        code = unit.get("invitecode").getAsString();
        List<String> codes = codes(bound, params.get("_puid"));
        if ("recovery".equals(params.get("func"))) {
            if (!codes(quit, params.get("_puid")).remove(code)) {
                return error("没有可恢复的邀请码");
            }
        } else if (params.get("loginId") == null) {
            return result(1, unit.get("name").getAsString(), null);
        }
        codes.remove(code);
        codes.add(code);
        return result(1, "绑定成功", null);
    }

    private synchronized Object quit(Map<String, String> params) {
        String code = params.get("invitecode");
        if (!codes(bound, params.get("_puid")).remove(code)) {
            return result(0, "未绑定该邀请码", null);
        }
        codes(quit, params.get("_puid")).add(code);
        return result(1, "已退出", null);
    }

    /** Activities of a category ("0": all), newest (highest id) first, pageSize after the lastValue id. */
    private Object activities(Map<String, String> params) {
        String cataid = params.get("cataid");
        int pageSize = Integer.parseInt(params.get("pageSize"));
        long lastValue = params.get("lastValue") == null ? Long.MAX_VALUE : Long.parseLong(params.get("lastValue"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (("0".equals(cataid) || activity.get("cataid").getAsString().equals(cataid))
                    && activity.get("id").getAsLong() < lastValue) {
                matching.add(activity);
            }
        }
        matching.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject activity : matching.subList(0, Math.min(pageSize, matching.size()))) {
            list.add(activity);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("lastPage", matching.size() <= pageSize ? 1 : 0);
        page.addProperty("lastValue", list.size() == 0 ? 0 : list.get(list.size() - 1).getAsJsonObject().get("id").getAsLong());
        return result(1, null, page);
    }

    private static JsonObject result(int result, String msg, JsonElement data) {
        JsonObject object = new JsonObject();
        object.addProperty("result", result);
        if (msg != null) {
            object.addProperty("msg", msg);
        }
        if (data != null) {
            object.add("data", data);
        }
        return object;
    }

    private static JsonObject error(String message) {
        JsonObject object = new JsonObject();
        object.addProperty("result", 0);
        object.addProperty("errorCode", 1);
        object.addProperty("errorMsg", message);
        return object;
    }
}
