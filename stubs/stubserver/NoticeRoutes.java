/* Stand-in for the notice server (notice.example/apis/notice): who praised a notice, or, without a notice, who
   praised the signed-in user's notices; the notices sent to the signed-in user (the message center); seeded from
   notice.json, kept in StubServer.data as "notice". */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NoticeRoutes {
    static void register(StubServer server) throws IOException {
        JsonObject notice = StubServer.load("notice.json");
        server.data.add("notice", notice);
        server.route("notice.example", "/apis/notice/getPraiseUsers", params -> praiseUsers(server, notice, params));
        server.route("notice.example", "/apis/notice/getNotices", params -> notices(server, notice, params));
    }

    private static Object praiseUsers(StubServer server, JsonObject notice, Map<String, String> params) {
        String puid = params.get("_puid");
        String noticeId = params.get("noticeId");
        Set<String> praisers = new LinkedHashSet<>();
        for (JsonElement element : notice.getAsJsonArray("notices")) {
            JsonObject item = element.getAsJsonObject();
            if (noticeId != null ? noticeId.equals(item.get("id").getAsString()) : item.get("creator").getAsString().equals(puid)) {
                item.getAsJsonArray("praisers").forEach(praiser -> praisers.add(praiser.getAsString()));
            }
        }
        JsonArray users = new JsonArray();
        for (String praiser : praisers) {
            JsonObject user = new JsonObject();
            user.addProperty("puid", Long.parseLong(praiser));
            user.addProperty("uname", server.userName(praiser));
            users.add(user);
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", puid == null ? 0 : 1);
        if (puid == null) {
            result.addProperty("errorMsg", "未登录");
        } else {
            result.add("data", users);
        }
        return result;
    }

    /** The notices sent to the signed-in user (to), the latest first, each with its title and its sender's name. */
    private static Object notices(StubServer server, JsonObject notice, Map<String, String> params) {
        String puid = params.get("_puid");
        JsonObject result = new JsonObject();
        if (puid == null) {
            result.addProperty("result", 0);
            result.addProperty("errorMsg", "未登录");
            return result;
        }
        JsonArray notices = notice.getAsJsonArray("notices");
        JsonArray received = new JsonArray();
        for (int i = notices.size() - 1; i >= 0; i--) {
            JsonObject item = notices.get(i).getAsJsonObject();
            if (item.getAsJsonArray("to").contains(new JsonPrimitive(puid))) {
                JsonObject row = new JsonObject();
                row.add("title", item.get("title"));
                row.addProperty("uname", server.userName(item.get("creator").getAsString()));
                received.add(row);
            }
        }
        result.addProperty("result", 1);
        result.add("data", received);
        return result;
    }
}
