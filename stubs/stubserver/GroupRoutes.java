/* Stand-in for the groups server (groups.example/apis/circle): each group's profile and settings as the
   signed-in user sees them (membership, what the owner may change, an extended group's tabs as its modules show
   them), the user's groups, the settings
   switches (owner only), dismissing (owner), quitting (members but the owner), clearing the members of other
   units and syncing the group chat, the group chat (id, name, members' pictures), joining; and each group's
   topics (groups.example/apis/topic): the pinned ones, pages by cursor in four orders with the folders (each with
   the count of its topics), one
   topic, posting, deleting (author or owner), top and essence (owner), praise (members), deleting folders
   (owner); seeded from group.json and changed in memory, each group's chat made on the IM stand-in under the
   group's name. Also the group screens' data: topics by author, folder or title words, the recycle bin and the
   topics waiting for a check (owner), moving topics and folders (a folder keeps its parent: 0, the group's root, or
   another folder) and making or renaming folders (owner), members, muting and
   handing the group over, its name, labels, delete reasons, modules, missions and resources, and notices posted
   as topics. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hyphenate.chat.EMGroupManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves the group and topic routes of groups.example from state loaded once from group.json and
 * then changed only in memory: the groups, and per bbsid the topics, folders, recycle bin and
 * check list. Each route handler is synchronized on the one instance; most find their group by
 * circleId, else bbsid, take the user from _puid, test ownership against the group's owner field,
 * and reply through ok (result 1) or error (result 0 with errorMsg). Deleting moves a topic to the
 * recycle bin, and posting under check puts it on the check list; takeBack restores it or drops
 * it. syncChat only checks and reports success, and a join needing a check replies without
 * recording the request.
 */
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
            {"setCheck", "isCheck"}, {"setShowInSquare", "isShow"}, {"setCheckRemind", "checkRemind"}};
    /** The owner's offers: every groupAuth switch. */
    private static final String[] OWNER_AUTH = {"dismiss", "groupChat", "isShowCircleChatButton",
            "isShowCircleCloudButton", "isShowCompanyButton", "memberShowRankSet", "modifyExpose", "modifyName",
            "modifyShowPic", "modifyVisibleState", "onlyMgrScoreSet", "showActivityManage", "showActivitySet",
            "showAutoClearStatus", "showBarcode", "showChatRoomSet", "showGroupSquareSet", "showLockAddSet",
            "showManagerIdentitySet", "showNeedDelReasonSet", "showOnlyManagerReplySet", "showSignbanSet",
            "showSpeechSet", "showTopicCheck", "showTopicNeedCheck", "showTransferSet", "addMem", "addDataFolder", "addData",
            "addTopicFolder", "batchOperation", "showForward", "showRank2"};

    private static final String TOPIC_BASE = "/apis/topic/";

    private final StubServer server;
    private final JsonArray groups;
    /** bbsid -> its topics, bbsid -> its folders. */
    private final JsonObject topics;
    private final JsonObject folders;
    /** bbsid -> its deleted topics, bbsid -> its topics waiting for the owner's check. */
    private final JsonObject recycled;
    private final JsonObject pending;
    private int nextTopicId = 9001;
    private int nextId = 801;

    private GroupRoutes(StubServer server) throws IOException {
        this.server = server;
        JsonObject file = StubServer.load("group.json");
        groups = file.getAsJsonArray("groups");
        topics = file.getAsJsonObject("topics");
        folders = file.getAsJsonObject("folders");
        recycled = file.getAsJsonObject("recycled");
        pending = file.getAsJsonObject("pending");
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            if (!group.get("groupChatId").getAsString().isEmpty()) {
                EMGroupManager.serverMade(group.get("groupChatId").getAsString(), group.get("name").getAsString(), "", "");
            }
        }
    }

    static void register(StubServer server) throws IOException {
        GroupRoutes routes = new GroupRoutes(server);
        server.route(HOST, BASE + "getCircleInfo", routes::getInfo);
        server.route(HOST, BASE + "getMyCircles", routes::getMine);
        server.route(HOST, BASE + "dismissCircle", routes::dismiss);
        server.route(HOST, BASE + "quitCircle", routes::quit);
        server.route(HOST, BASE + "syncMembers", routes::syncMembers);
        server.route(HOST, BASE + "syncChatMembers", routes::syncChat);
        server.route(HOST, BASE + "getCircleChat", routes::chat);
        server.route(HOST, BASE + "joinCircle", routes::join);
        server.route(HOST, BASE + "getResources", routes::resources);
        server.route(HOST, TOPIC_BASE + "getTopTopics", routes::topTopics);
        server.route(HOST, TOPIC_BASE + "getTopics", routes::topicPage);
        server.route(HOST, TOPIC_BASE + "getTopic", routes::topic);
        server.route(HOST, TOPIC_BASE + "addTopic", routes::addTopic);
        server.route(HOST, TOPIC_BASE + "deleteTopic", routes::deleteTopic);
        server.route(HOST, TOPIC_BASE + "setTop", params -> routes.setFlag(params, "top"));
        server.route(HOST, TOPIC_BASE + "setChoice", params -> routes.setFlag(params, "choice"));
        server.route(HOST, TOPIC_BASE + "praise", routes::praise);
        server.route(HOST, TOPIC_BASE + "deleteFolder", routes::deleteFolder);
        server.route(HOST, TOPIC_BASE + "getRecycledTopics", params -> routes.ownerTopics(params, routes.recycled));
        server.route(HOST, TOPIC_BASE + "recoverTopic", params -> routes.takeBack(params, routes.recycled, true));
        server.route(HOST, TOPIC_BASE + "getCheckTopics", params -> routes.ownerTopics(params, routes.pending));
        server.route(HOST, TOPIC_BASE + "checkTopic", params -> routes.takeBack(params, routes.pending, "1".equals(params.get("pass"))));
        server.route(HOST, TOPIC_BASE + "moveTopic", routes::moveTopic);
        server.route(HOST, TOPIC_BASE + "moveFolder", routes::moveFolder);
        server.route(HOST, TOPIC_BASE + "addFolder", routes::addFolder);
        server.route(HOST, TOPIC_BASE + "renameFolder", routes::renameFolder);
        server.route(HOST, BASE + "getMembers", routes::members);
        server.route(HOST, BASE + "setMuted", routes::setMuted);
        server.route(HOST, BASE + "transferCircle", routes::transfer);
        server.route(HOST, BASE + "setName", routes::setName);
        server.route(HOST, BASE + "getMissions", routes::missions);
        server.route(HOST, BASE + "addResource", routes::addResource);
        server.route(HOST, BASE + "deleteResource", routes::deleteResource);
        server.route(HOST, BASE + "sendNotice", routes::sendNotice);
        for (String list : new String[]{"labels", "delReasons"}) {
            String name = Character.toUpperCase(list.charAt(0)) + list.substring(1);
            server.route(HOST, BASE + "get" + name, params -> routes.names(params, list));
            server.route(HOST, BASE + "add" + name, params -> routes.changeName(params, list, true));
            server.route(HOST, BASE + "delete" + name, params -> routes.changeName(params, list, false));
        }
        server.route(HOST, BASE + "getModules", params -> routes.ownerList(params, "modules"));
        server.route(HOST, BASE + "setModule", routes::setModule);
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
        for (String key : new String[]{"id", "bbsid", "name", "inviteCode", "qrcode_img", "groupChatId", "deptId", "extendType",
                "rankUrl"}) {
            if (group.has(key)) {
                view.add(key, group.get(key));
            }
        }
        if (group.has("extendItem")) {
            // An extended group's tabs: those whose module is shown.
            JsonArray tabs = new JsonArray();
            for (JsonElement tab : group.getAsJsonArray("extendItem")) {
                for (JsonElement module : group.getAsJsonArray("modules")) {
                    if (module.getAsJsonObject().get("type").equals(tab.getAsJsonObject().get("type"))
                            && module.getAsJsonObject().get("show").getAsInt() == 1) {
                        tabs.add(tab);
                    }
                }
            }
            view.add("extendItem", tabs);
        }
        JsonArray members = group.getAsJsonArray("members");
        view.addProperty("mem_count", members.size());
        view.addProperty("topic_Count", topicsOf(group.get("bbsid").getAsString()).size());
        view.addProperty("topicNeedCheckCount", isOwner(group, puid) ? pending.getAsJsonArray(group.get("bbsid").getAsString()).size() : 0);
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

    /** The group's chat as its members see it: its id, the group's name, the members' pictures. */
    private synchronized Object chat(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !group.getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(params.get("_puid"))))) {
            return error("你还不是小组成员");
        }
        if (group.get("groupChatId").getAsString().isEmpty()) {
            return error("小组还没有群聊");
        }
        JsonArray pictures = new JsonArray();
        for (JsonElement account : server.data.getAsJsonArray("accounts")) {
            JsonObject user = account.getAsJsonObject().getAsJsonObject("user");
            if (group.getAsJsonArray("members").contains(user.get("puid"))) {
                pictures.add(user.get("pic"));
            }
        }
        JsonObject chat = new JsonObject();
        chat.add("groupChatId", group.get("groupChatId"));
        chat.add("groupname", group.get("name"));
        chat.add("chatLogo", pictures);
        return ok("", chat);
    }

    private synchronized Object join(Map<String, String> params) {
        JsonObject group = find(params);
        String puid = params.get("_puid");
        if (puid == null || group == null) {
            return error("小组不存在");
        }
        JsonArray members = group.getAsJsonArray("members");
        if (members.contains(new JsonPrimitive(puid))) {
            return error("你已是小组成员");
        }
        if (group.getAsJsonObject("settings").get("isCheck").getAsInt() == 1) {
            JsonObject reply = ok("", null);
            reply.addProperty("data", "申请已发送，等待管理员审核");
            return reply;
        }
        members.add(puid);
        return ok("加入成功", null);
    }

    /** The group's resources, those whose name holds keyword when one is given. */
    private synchronized Object resources(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null) {
            return error("小组不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement resource : group.getAsJsonArray("resources")) {
            if (resource.getAsJsonObject().get("cataName").getAsString().contains(params.getOrDefault("keyword", ""))) {
                list.add(resource);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("rootFilesCount", list.size());
        return ok("", data);
    }

    /** The group of the topics (by bbsid), and whether the user may read them: members, or anyone when shown. */
    private JsonObject readableGroup(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || params.get("_puid") == null) {
            return null;
        }
        boolean member = group.getAsJsonArray("members").contains(new JsonPrimitive(params.get("_puid")));
        return member || group.getAsJsonObject("settings").get("isShow").getAsInt() == 1 ? group : null;
    }

    private List<JsonObject> topicsOf(String bbsid) {
        List<JsonObject> list = new ArrayList<>();
        if (topics.has(bbsid)) {
            for (JsonElement element : topics.getAsJsonArray(bbsid)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    /** What the user may do with the group's topics: the owner everything, members post and praise. */
    private JsonObject userAuth(JsonObject group, String puid) {
        boolean owner = isOwner(group, puid);
        boolean member = group.getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(puid)));
        JsonObject operation = new JsonObject();
        operation.addProperty("add", member ? 1 : 0);
        for (String key : new String[]{"delete", "topSet", "addTopicToFolder", "delTopicFromFolder"}) {
            operation.addProperty(key, owner ? 1 : 0);
        }
        JsonObject groupAuth = new JsonObject();
        for (String key : new String[]{"addMem", "delTopicFolder", "modifyTopicFolder", "addTopicFolder", "batchOperation"}) {
            groupAuth.addProperty(key, owner ? 1 : 0);
        }
        JsonObject auth = new JsonObject();
        auth.add("operationAuth", operation);
        auth.add("groupAuth", groupAuth);
        return auth;
    }

    /** A topic as the user sees it: author's name, praise count and whether they praised it. */
    private JsonObject topicView(JsonObject topic, String puid) {
        JsonObject view = topic.deepCopy();
        JsonArray praisers = view.remove("praisers").getAsJsonArray();
        view.addProperty("praise_count", praisers.size());
        view.addProperty("isPraise", praisers.contains(new JsonPrimitive(String.valueOf(puid))) ? 1 : 0);
        view.addProperty("createrId", Integer.parseInt(topic.get("create_puid").getAsString()));
        view.addProperty("createrName", server.userName(topic.get("create_puid").getAsString()));
        return view;
    }

    private synchronized Object topTopics(Map<String, String> params) {
        JsonObject group = readableGroup(params);
        if (group == null) {
            return error("你还不是小组成员");
        }
        JsonArray list = new JsonArray();
        for (JsonObject topic : topicsOf(params.get("bbsid"))) {
            if (topic.get("top").getAsInt() == 1) {
                list.add(topicView(topic, params.get("_puid")));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("userAuth", userAuth(group, params.get("_puid")));
        return ok("", data);
    }

    /**
     * A page of pageSize topics after the topic lastValue ("" from the start), with the folders on the first: those
     * whose parent is folderId (all of them for "").
     */
    private synchronized Object topicPage(Map<String, String> params) {
        JsonObject group = readableGroup(params);
        if (group == null) {
            return error("你还不是小组成员");
        }
        String bbsid = params.get("bbsid");
        List<JsonObject> all = topicsOf(bbsid);
        // The topics out of any folder, or those of folderId; of any folder when asked by author or title words.
        String folderId = params.getOrDefault("folderId", params.containsKey("creator") || params.containsKey("keyword") ? "" : "0");
        all.removeIf(topic -> !folderId.isEmpty() && !topic.get("folderId").getAsString().equals(folderId)
                || !topic.get("create_puid").getAsString().equals(params.getOrDefault("creator", topic.get("create_puid").getAsString()))
                || !topic.get("title").getAsString().contains(params.getOrDefault("keyword", "")));
        all.sort(order(params.getOrDefault("order", "0")));
        int start = 0;
        String lastValue = params.getOrDefault("lastValue", "");
        if (!lastValue.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).get("id").getAsString().equals(lastValue)) {
                    start = i + 1;
                }
            }
        }
        int end = Math.min(all.size(), start + Integer.parseInt(params.getOrDefault("pageSize", "20")));
        JsonArray list = new JsonArray();
        for (JsonObject topic : all.subList(start, end)) {
            list.add(topicView(topic, params.get("_puid")));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        if (lastValue.isEmpty()) {
            JsonArray folderList = new JsonArray();
            for (JsonElement folder : folders.has(bbsid) ? folders.getAsJsonArray(bbsid) : new JsonArray()) {
                if (folderId.isEmpty() || folder.getAsJsonObject().get("parentId").getAsString().equals(folderId)) {
                    folderList.add(folderView(bbsid, folder.getAsJsonObject()));
                }
            }
            data.add("folder_list", folderList);
        }
        data.addProperty("lastValue", end > start ? all.get(end - 1).get("id").getAsString() : lastValue);
        data.addProperty("lastPage", end >= all.size() ? 1 : 0);
        data.add("userAuth", userAuth(group, params.get("_puid")));
        return ok("", data);
    }

    /** 1 most replies, 2 most praises, 3 newest posted, 0 (default) latest changed first. */
    private static Comparator<JsonObject> order(String order) {
        switch (order) {
            case "1":
                return Comparator.comparingInt((JsonObject t) -> t.get("reply_count").getAsInt()).reversed();
            case "2":
                return Comparator.comparingInt((JsonObject t) -> t.getAsJsonArray("praisers").size()).reversed();
            default:
                return Comparator.comparingLong((JsonObject t) -> t.get("create_time").getAsLong()).reversed();
        }
    }

    private JsonObject findTopic(String key, String value) {
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private String bbsidOf(JsonObject topic) {
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            if (entry.getValue().getAsJsonArray().contains(topic)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private JsonObject groupOf(JsonObject topic) {
        return groupOf(bbsidOf(topic));
    }

    /** {result, msg: {type 1, topic}} as the topic list's detail loader reads it. */
    private synchronized Object topic(Map<String, String> params) {
        JsonObject topic = findTopic("id", params.getOrDefault("topicId", ""));
        if (topic == null) {
            return error("话题已删除");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", 1);
        msg.add("topic", topicView(topic, params.get("_puid")));
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.add("msg", msg);
        return reply;
    }

    private synchronized Object addTopic(Map<String, String> params) {
        JsonObject group = find(params);
        String puid = params.get("_puid");
        if (group == null || !group.getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(puid)))) {
            return error("你还不是小组成员");
        }
        if (group.getAsJsonArray("muted").contains(new JsonPrimitive(puid))) {
            return error("你已被禁言");
        }
        JsonObject topic = newTopic(params, puid);
        if (group.getAsJsonObject("settings").get("topicNeedCheck").getAsInt() == 1 && !isOwner(group, puid)) {
            pending.getAsJsonArray(group.get("bbsid").getAsString()).add(topic);
            JsonObject reply = ok("已提交，等待管理员审核", null);
            reply.addProperty("data", topic.get("id").getAsString());
            return reply;
        }
        topics.getAsJsonArray(group.get("bbsid").getAsString()).add(topic);
        JsonObject reply = ok("发布成功", null);
        reply.addProperty("data", topic.get("id").getAsString());
        return reply;
    }

    private JsonObject newTopic(Map<String, String> params, String puid) {
        JsonObject topic = new JsonObject();
        int id = nextTopicId++;
        topic.addProperty("id", id);
        topic.addProperty("uuid", "t" + id);
        topic.addProperty("title", params.getOrDefault("title", ""));
        topic.addProperty("content", params.getOrDefault("content", ""));
        topic.addProperty("create_puid", puid);
        topic.addProperty("create_time", System.currentTimeMillis());
        topic.addProperty("top", 0);
        topic.addProperty("choice", 0);
        topic.add("praisers", new JsonArray());
        topic.addProperty("reply_count", 0);
        topic.addProperty("folderId", 0);
        if (params.containsKey("attachment")) {
            topic.add("attachment", new com.google.gson.JsonParser().parse(params.get("attachment")));
        }
        return topic;
    }

    private synchronized Object deleteTopic(Map<String, String> params) {
        JsonObject topic = findTopic("uuid", params.getOrDefault("uuid", ""));
        if (topic == null) {
            return error("话题已删除");
        }
        String puid = params.get("_puid");
        if (!topic.get("create_puid").getAsString().equals(puid) && !isOwner(groupOf(topic), puid)) {
            return error("没有权限删除该话题");
        }
        String bbsid = bbsidOf(topic);
        topics.getAsJsonArray(bbsid).remove(topic);
        topic.addProperty("delReason", params.getOrDefault("reason", ""));
        recycled.getAsJsonArray(bbsid).add(topic);
        return ok("删除成功", null);
    }

    /** Sets top or choice (essence) to the value given; the group's owner only. */
    private synchronized Object setFlag(Map<String, String> params, String flag) {
        JsonObject topic = findTopic("uuid", params.getOrDefault("uuid", ""));
        if (topic == null) {
            return error("话题已删除");
        }
        if (!isOwner(groupOf(topic), params.get("_puid"))) {
            return error("只有管理员可以操作");
        }
        topic.addProperty(flag, Integer.parseInt(params.get(flag)));
        return ok("操作成功", null);
    }

    private synchronized Object praise(Map<String, String> params) {
        JsonObject topic = findTopic("uuid", params.getOrDefault("uuid", ""));
        String puid = params.get("_puid");
        if (topic == null || !groupOf(topic).getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(puid)))) {
            return error("无法点赞");
        }
        JsonArray praisers = topic.getAsJsonArray("praisers");
        praisers.remove(new JsonPrimitive(puid));
        if ("1".equals(params.get("praise"))) {
            praisers.add(puid);
        }
        return ok("", null);
    }

    /** type 0 refuses (-1, asking to confirm) a folder that still holds topics; type 1 deletes it anyway. */
    private synchronized Object deleteFolder(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("没有权限删除文件夹");
        }
        JsonArray list = folders.getAsJsonArray(group.get("bbsid").getAsString());
        for (JsonElement element : list) {
            JsonObject folder = element.getAsJsonObject();
            if (folder.get("id").getAsString().equals(params.get("folderId"))) {
                if (countIn(group.get("bbsid").getAsString(), folder.get("id").getAsString()) > 0 && !"1".equals(params.get("type"))) {
                    JsonObject reply = error("文件夹中还有话题，删除后话题将一并删除，确定删除吗？");
                    reply.addProperty("result", -1);
                    return reply;
                }
                list.remove(folder);
                return ok("删除成功", null);
            }
        }
        return error("文件夹不存在");
    }

    /** The deleted topics, or those waiting for a check, of the group (bbsid): its owner only. */
    private synchronized Object ownerTopics(Map<String, String> params, JsonObject lists) {
        JsonObject group = find(params);
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("只有管理员可以查看");
        }
        JsonArray list = new JsonArray();
        for (JsonElement topic : lists.getAsJsonArray(group.get("bbsid").getAsString())) {
            list.add(topicView(topic.getAsJsonObject(), params.get("_puid")));
        }
        return ok("", list);
    }

    /** Takes the topic (uuid) out of the recycle bin or the check list: back to the topics when restore, else dropped. */
    private synchronized Object takeBack(Map<String, String> params, JsonObject lists, boolean restore) {
        for (Map.Entry<String, JsonElement> entry : lists.entrySet()) {
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject topic = element.getAsJsonObject();
                if (topic.get("uuid").getAsString().equals(params.get("uuid"))) {
                    JsonObject group = groupOf(entry.getKey());
                    if (!isOwner(group, params.get("_puid"))) {
                        return error("只有管理员可以操作");
                    }
                    entry.getValue().getAsJsonArray().remove(topic);
                    if (restore) {
                        topic.remove("delReason");
                        topics.getAsJsonArray(entry.getKey()).add(topic);
                    }
                    return ok("操作成功", null);
                }
            }
        }
        return error("话题不存在");
    }

    private JsonObject groupOf(String bbsid) {
        for (JsonElement element : groups) {
            if (element.getAsJsonObject().get("bbsid").getAsString().equals(bbsid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject folder(String bbsid, String folderId) {
        for (JsonElement element : folders.getAsJsonArray(bbsid)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(folderId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The number of the group's (bbsid) topics in the folder. */
    private int countIn(String bbsid, String folderId) {
        int count = 0;
        for (JsonObject topic : topicsOf(bbsid)) {
            count += topic.get("folderId").getAsString().equals(folderId) ? 1 : 0;
        }
        return count;
    }

    /** The folder of the group (bbsid) with the count of its topics. */
    private JsonObject folderView(String bbsid, JsonObject folder) {
        JsonObject view = folder.deepCopy();
        view.addProperty("count", countIn(bbsid, folder.get("id").getAsString()));
        return view;
    }

    /** Moves the topic (uuid) into the folder folderId (0: out of any folder); the owner only. */
    private synchronized Object moveTopic(Map<String, String> params) {
        JsonObject topic = findTopic("uuid", params.getOrDefault("uuid", ""));
        if (topic == null) {
            return error("话题已删除");
        }
        String bbsid = bbsidOf(topic);
        if (!isOwner(groupOf(bbsid), params.get("_puid"))) {
            return error("只有管理员可以移动话题");
        }
        JsonObject to = folder(bbsid, params.get("folderId"));
        if (to == null && !"0".equals(params.get("folderId"))) {
            return error("文件夹不存在");
        }
        topic.addProperty("folderId", Integer.parseInt(params.get("folderId")));
        return ok("移动成功", null);
    }

    /** Moves the folder folderId into the folder parentId (0: the group's root), not into itself or one inside it; the owner only. */
    private synchronized Object moveFolder(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("只有管理员可以移动文件夹");
        }
        String bbsid = group.get("bbsid").getAsString();
        JsonObject folder = folder(bbsid, params.get("folderId"));
        JsonObject to = folder(bbsid, params.get("parentId"));
        if (folder == null || to == null && !"0".equals(params.get("parentId"))) {
            return error("文件夹不存在");
        }
        for (JsonObject above = to; above != null; above = folder(bbsid, above.get("parentId").getAsString())) {
            if (above == folder) {
                return error("不能移动到该文件夹中");
            }
        }
        folder.addProperty("parentId", Integer.parseInt(params.get("parentId")));
        return ok("移动成功", null);
    }

    private synchronized Object addFolder(Map<String, String> params) {
        JsonObject group = find(params);
        String name = params.getOrDefault("name", "").trim();
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("没有权限新建文件夹");
        }
        if (name.isEmpty()) {
            return error("请输入文件夹名称");
        }
        JsonObject folder = new JsonObject();
        folder.addProperty("id", nextId++);
        folder.addProperty("name", name);
        folder.addProperty("creator", params.get("_puid"));
        folder.addProperty("parentId", 0);
        folders.getAsJsonArray(group.get("bbsid").getAsString()).add(folder);
        return ok("新建成功", folderView(group.get("bbsid").getAsString(), folder));
    }

    private synchronized Object renameFolder(Map<String, String> params) {
        JsonObject group = find(params);
        String name = params.getOrDefault("name", "").trim();
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("没有权限修改文件夹");
        }
        JsonObject folder = folder(group.get("bbsid").getAsString(), params.get("folderId"));
        if (folder == null || name.isEmpty()) {
            return error(folder == null ? "文件夹不存在" : "请输入文件夹名称");
        }
        folder.addProperty("name", name);
        return ok("修改成功", folderView(group.get("bbsid").getAsString(), folder));
    }

    /** The members with their names and whether they are muted; members only. */
    private synchronized Object members(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !group.getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(params.get("_puid"))))) {
            return error("你还不是小组成员");
        }
        JsonArray list = new JsonArray();
        for (JsonElement member : group.getAsJsonArray("members")) {
            JsonObject entry = new JsonObject();
            entry.add("puid", member);
            entry.addProperty("name", server.userName(member.getAsString()));
            entry.addProperty("muted", group.getAsJsonArray("muted").contains(member) ? 1 : 0);
            list.add(entry);
        }
        return ok("", list);
    }

    /** Mutes (value 1) or unmutes a member; the owner only, who is never muted. */
    private synchronized Object setMuted(Map<String, String> params) {
        JsonObject group = find(params);
        JsonPrimitive member = new JsonPrimitive(params.getOrDefault("puid", ""));
        if (group == null || !isOwner(group, params.get("_puid")) || isOwner(group, member.getAsString())) {
            return error("没有权限设置发言");
        }
        group.getAsJsonArray("muted").remove(member);
        if ("1".equals(params.get("value"))) {
            group.getAsJsonArray("muted").add(member);
        }
        return ok("设置成功", null);
    }

    /** Hands the group to another member (puid); the owner only. */
    private synchronized Object transfer(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("只有创建者可以转让小组");
        }
        if (!group.getAsJsonArray("members").contains(new JsonPrimitive(params.getOrDefault("puid", "")))
                || isOwner(group, params.get("puid"))) {
            return error("请选择其他小组成员");
        }
        group.addProperty("owner", params.get("puid"));
        return ok("转让成功", null);
    }

    private synchronized Object setName(Map<String, String> params) {
        JsonObject group = find(params);
        String name = params.getOrDefault("name", "").trim();
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("没有权限修改小组名称");
        }
        if (name.isEmpty()) {
            return error("小组名称不能为空");
        }
        group.addProperty("name", name);
        return ok("修改成功", null);
    }

    /** The group's missions, or the one mission aid. */
    private synchronized Object missions(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            for (JsonElement mission : group.getAsJsonArray("missions")) {
                if (params.containsKey("aid") ? mission.getAsJsonObject().get("aid").getAsString().equals(params.get("aid"))
                        : group.get("id").getAsString().equals(params.get("circleId"))) {
                    list.add(mission);
                }
            }
        }
        return ok("", list);
    }

    /** The list (labels or delete reasons) of the group as names; members only. */
    private synchronized Object names(Map<String, String> params, String list) {
        JsonObject group = find(params);
        if (group == null || !group.getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(params.get("_puid"))))) {
            return error("你还不是小组成员");
        }
        JsonArray names = new JsonArray();
        for (JsonElement name : group.getAsJsonArray(list)) {
            JsonObject entry = new JsonObject();
            entry.add("name", name);
            names.add(entry);
        }
        return ok("", names);
    }

    /** Adds or removes a name of the list (labels or delete reasons); the owner only. */
    private synchronized Object changeName(Map<String, String> params, String list, boolean add) {
        JsonObject group = find(params);
        JsonPrimitive name = new JsonPrimitive(params.getOrDefault("name", "").trim());
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("没有权限修改");
        }
        JsonArray names = group.getAsJsonArray(list);
        if (add && (name.getAsString().isEmpty() || names.contains(name))) {
            return error(name.getAsString().isEmpty() ? "名称不能为空" : "名称已存在");
        }
        if (add) {
            names.add(name);
        } else {
            names.remove(name);
        }
        return ok(add ? "添加成功" : "删除成功", null);
    }

    /** A list of the group (its modules) that its owner sets up. */
    private synchronized Object ownerList(Map<String, String> params, String list) {
        JsonObject group = find(params);
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("只有管理员可以设置");
        }
        return ok("", group.getAsJsonArray(list));
    }

    /** Shows (show 1) or hides the module of the type given; the owner only. */
    private synchronized Object setModule(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("只有管理员可以设置");
        }
        for (JsonElement module : group.getAsJsonArray("modules")) {
            if (module.getAsJsonObject().get("type").getAsString().equals(params.get("type"))) {
                module.getAsJsonObject().addProperty("show", Integer.parseInt(params.get("show")));
                return ok("设置成功", null);
            }
        }
        return error("模块不存在");
    }

    /** Adds a resource (name, url) to the group; members who may post, or an uploaded file (multipart "file"). */
    private synchronized Object addResource(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !group.getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(params.get("_puid"))))) {
            return error("你还不是小组成员");
        }
        String name = params.getOrDefault("name", params.getOrDefault("file.filename", "")).trim();
        if (name.isEmpty()) {
            return error("请输入资料名称");
        }
        JsonObject resource = new JsonObject();
        String key = "r" + nextId++;
        resource.addProperty("key", key);
        resource.addProperty("cataid", "100000019");
        resource.addProperty("cataName", name);
        resource.addProperty("content", params.containsKey("file") ? "https://files.example/group/" + group.get("id").getAsString()
                + "/" + key : params.getOrDefault("url", ""));
        resource.addProperty("creator", params.get("_puid"));
        group.getAsJsonArray("resources").add(resource);
        return ok("添加成功", resource);
    }

    /** Deletes the resource (key): its creator or the owner. */
    private synchronized Object deleteResource(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null) {
            return error("小组不存在");
        }
        for (JsonElement element : group.getAsJsonArray("resources")) {
            JsonObject resource = element.getAsJsonObject();
            if (resource.get("key").getAsString().equals(params.get("key"))) {
                if (!resource.get("creator").getAsString().equals(params.get("_puid")) && !isOwner(group, params.get("_puid"))) {
                    return error("没有权限删除该资料");
                }
                group.getAsJsonArray("resources").remove(resource);
                return ok("删除成功", null);
            }
        }
        return error("资料不存在");
    }

    /** A notice to the group's members (the owner only), posted among its topics. */
    private synchronized Object sendNotice(Map<String, String> params) {
        JsonObject group = find(params);
        if (group == null || !isOwner(group, params.get("_puid"))) {
            return error("只有管理员可以发通知");
        }
        if (params.getOrDefault("title", "").trim().isEmpty()) {
            return error("请输入通知标题");
        }
        JsonObject topic = newTopic(params, params.get("_puid"));
        topic.addProperty("notice", 1);
        topics.getAsJsonArray(group.get("bbsid").getAsString()).add(topic);
        return ok("通知已发送", null);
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
