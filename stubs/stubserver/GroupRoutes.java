/* Stand-in for the groups server (groups.example/apis/circle): each group's profile and settings as the
   signed-in user sees them (membership, and what the owner may change), the user's groups, the settings
   switches (owner only), dismissing (owner), quitting (members but the owner), clearing the members of other
   units and syncing the group chat; seeded from group.json and changed in memory. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class GroupRoutes {
    private static final String HOST = "groups.example";
    private static final String BASE = "/apis/circle/";
    /** Setting path -> the group setting it changes. */
    private static final String[][] SETTINGS = {
            {"setAutoClear", "autoClearStatus"}, {"setMemberShowRank", "memberShowRank"},
            {"setTopicNeedCheck", "topicNeedCheck"}, {"setSignBan", "sign_ban"}, {"setOnlyMgrScore", "onlyMgrScore"},
            {"setShowChatRoom", "showChatRoom"}, {"setShowPic", "showPic"}, {"setShowManager", "showManager"},
            {"setShowActivity", "showActivity"}, {"setShowQrcode", "showQrcode"}, {"setLockAdd", "lockAdd"},
            {"setShowDelReason", "showDelReason"}, {"setMemberVisible", "memberVisible"},
            {"setShowCompany", "isShowCompanyValue"}, {"setShowCircleCloud", "isShowCircleCloud"},
            {"setShowCircleChat", "isShowCircleChat"}, {"setOnlyManagerReply", "onlyManagerReply"},
            {"setCheck", "isCheck"}, {"setShowInSquare", "isShow"}};
    /** The owner's offers: every groupAuth switch. */
    private static final String[] OWNER_AUTH = {"dismiss", "groupChat", "isShowCircleChatButton",
            "isShowCircleCloudButton", "isShowCompanyButton", "memberShowRankSet", "modifyExpose", "modifyName",
            "modifyShowPic", "modifyVisibleState", "onlyMgrScoreSet", "showActivityManage", "showActivitySet",
            "showAutoClearStatus", "showBarcode", "showChatRoomSet", "showGroupSquareSet", "showLockAddSet",
            "showManagerIdentitySet", "showNeedDelReasonSet", "showOnlyManagerReplySet", "showSignbanSet",
            "showSpeechSet", "showTopicCheck", "showTopicNeedCheck", "showTransferSet"};

    private final StubServer server;
    private final JsonArray groups;

    private GroupRoutes(StubServer server) throws IOException {
        this.server = server;
        groups = StubServer.load("group.json").getAsJsonArray("groups");
    }

    static void register(StubServer server) throws IOException {
        GroupRoutes routes = new GroupRoutes(server);
        server.route(HOST, BASE + "getCircleInfo", routes::getInfo);
        server.route(HOST, BASE + "getMyCircles", routes::getMine);
        server.route(HOST, BASE + "dismissCircle", routes::dismiss);
        server.route(HOST, BASE + "quitCircle", routes::quit);
        server.route(HOST, BASE + "syncMembers", routes::syncMembers);
        server.route(HOST, BASE + "syncChatMembers", routes::syncChat);
        for (String[] setting : SETTINGS) {
            server.route(HOST, BASE + setting[0], params -> routes.set(params, setting[1]));
        }
    }

    /** The group named by circleId, or by bbsid when there is no circleId; null when there is none. */
    private JsonObject find(Map<String, String> params) {
        String id = params.getOrDefault("circleId", "");
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            if (id.isEmpty() ? group.get("bbsid").getAsString().equals(params.get("bbsid"))
                    : group.get("id").getAsString().equals(id)) {
                return group;
            }
        }
        return null;
    }

    private static boolean isOwner(JsonObject group, String puid) {
        return group.get("owner").getAsString().equals(puid);
    }

    private synchronized Object getInfo(Map<String, String> params) {
        JsonObject group = find(params);
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        if (group == null) {
            return error("小组不存在");
        }
        return ok("", view(group, params.get("_puid")));
    }

    private synchronized Object getMine(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        JsonArray mine = new JsonArray();
        for (JsonElement element : groups) {
            if (element.getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(params.get("_puid")))) {
                mine.add(view(element.getAsJsonObject(), params.get("_puid")));
            }
        }
        return ok("", mine);
    }

    /** The group as the user sees it: its settings, whether they are a member, and what they may change. */
    private JsonObject view(JsonObject group, String puid) {
        JsonObject view = group.getAsJsonObject("settings").deepCopy();
        for (String key : new String[]{"id", "bbsid", "name", "inviteCode", "qrcode_img", "groupChatId"}) {
            view.add(key, group.get(key));
        }
        JsonArray members = group.getAsJsonArray("members");
        view.addProperty("mem_count", members.size());
        view.addProperty("status_join", members.contains(new JsonPrimitive(puid)) ? 1 : 0);
        JsonObject auth = new JsonObject();
        for (String key : OWNER_AUTH) {
            auth.addProperty(key, isOwner(group, puid) ? 1 : 0);
        }
        auth.add("showManager", view.remove("showManager"));
        auth.add("showDelReason", view.remove("showDelReason"));
        view.add("groupAuth", auth);
        return view;
    }

    private synchronized Object set(Map<String, String> params, String setting) {
        JsonObject group = find(params);
        if (group == null) {
            return error("小组不存在");
        }
        if (!isOwner(group, params.get("_puid"))) {
            return error("没有权限修改小组设置");
        }
        group.getAsJsonObject("settings").addProperty(setting, Integer.parseInt(params.get("value")));
        if (params.containsKey("startTime")) {
            group.getAsJsonObject("settings").addProperty("sign_ban_startTime", Long.parseLong(params.get("startTime")));
        }
        return ok("设置成功", null);
    }

    private synchronized Object dismiss(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null) {
            return error("小组不存在");
        }
        if (!isOwner(group, params.get("_puid"))) {
            return error("只有创建者可以解散小组");
        }
        groups.remove(group);
        return ok("小组已解散", null);
    }

    private synchronized Object quit(Map<String, String> params) {
        JsonObject group = find(params);
        JsonPrimitive puid = new JsonPrimitive(String.valueOf(params.get("_puid")));
        if (group == null || !group.getAsJsonArray("members").contains(puid)) {
            return error("你不是该小组的成员");
        }
        if (isOwner(group, params.get("_puid"))) {
            return error("创建者不能退出小组，请先转让或解散");
        }
        group.getAsJsonArray("members").remove(puid);
        return ok("已退出小组", null);
    }

    /** Removes the members whose unit is not the owner's. */
    private synchronized Object syncMembers(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("没有权限清除成员");
        }
        String fid = server.userFid(params.get("_puid"));
        int removed = 0;
        for (Iterator<JsonElement> it = group.getAsJsonArray("members").iterator(); it.hasNext(); ) {
            if (!fid.equals(server.userFid(it.next().getAsString()))) {
                it.remove();
                removed++;
            }
        }
        return ok("已清除" + removed + "名非本单位成员", null);
    }

    private synchronized Object syncChat(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("没有权限同步成员");
        }
        if (group.get("groupChatId").getAsString().isEmpty()) {
            return error("小组还没有群聊");
        }
        return ok("同步成功", null);
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.addProperty("msg", msg);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("result", 0);
        result.addProperty("errorMsg", message);
        return result;
    }
}
