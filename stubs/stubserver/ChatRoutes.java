/* Stand-in for the chat servers: the IM server's chat record and group invite codes (im.example) and the media
   upload of the cloud disk (pan.example). Seeded from chat.json, kept in server.data under "chat": a conversation's
   record is seen by its members only; a conversation unknown to it is a one-to-one chat, one record for both users,
   keyed by their two ids ("100001-100002"). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class ChatRoutes {
    private final JsonObject chat;

    private ChatRoutes(JsonObject chat) {
        this.chat = chat;
    }

    static void register(StubServer server) throws IOException {
        JsonObject chat = StubServer.load("chat.json");
        server.data.add("chat", chat);
        ChatRoutes routes = new ChatRoutes(chat);
        server.route("im.example", "/apis/chat/records", routes::records);
        server.route("im.example", "/apis/chat/record", routes::addRecord);
        server.route("im.example", "/apis/group/inviteCode", routes::inviteCode);
        server.route("im.example", "/apis/group/closeInviteCode", routes::closeInviteCode);
        server.route("pan.example", "/upload/media", routes::upload);
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("result", 0);
        result.addProperty("errorMsg", message);
        return result;
    }

    /** The conversation's record if the user may see it; a new one-to-one record when it is unknown. */
    private synchronized JsonObject conversation(Map<String, String> params) {
        String puid = params.get("_puid");
        String id = params.get("conversationId");
        if (puid == null || id == null) {
            return null;
        }
        JsonObject conversations = chat.getAsJsonObject("conversations");
        if (!conversations.has(id)) {
            id = puid.compareTo(id) < 0 ? puid + "-" + id : id + "-" + puid;
        }
        JsonObject conversation = conversations.getAsJsonObject(id);
        if (conversation == null) {
            conversation = new JsonObject();
            JsonArray members = new JsonArray();
            members.add(puid);
            members.add(params.get("conversationId"));
            conversation.add("members", members);
            conversation.add("records", new JsonArray());
            conversations.add(id, conversation);
        }
        for (JsonElement member : conversation.getAsJsonArray("members")) {
            if (member.getAsString().equals(puid)) {
                return conversation;
            }
        }
        return null;
    }

    /** A page of records older than msgTime (0: the newest), newest first. */
    private synchronized Object records(Map<String, String> params) {
        JsonObject conversation = conversation(params);
        if (conversation == null) {
            return error("无权查看该会话");
        }
        long msgTime = Long.parseLong(params.getOrDefault("msgTime", "0"));
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "20"));
        List<JsonObject> older = new ArrayList<>();
        for (JsonElement record : conversation.getAsJsonArray("records")) {
            if (msgTime <= 0 || record.getAsJsonObject().get("msgTime").getAsLong() < msgTime) {
                older.add(record.getAsJsonObject());
            }
        }
        older.sort((a, b) -> Long.compare(b.get("msgTime").getAsLong(), a.get("msgTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject record : older.subList(0, Math.min(pageSize, older.size()))) {
            list.add(record);
        }
        JsonObject page = new JsonObject();
        page.addProperty("lastTime", list.size() > 0 ? list.get(list.size() - 1).getAsJsonObject().get("msgTime").getAsLong() : 0);
        page.add("list", list);
        JsonObject data = new JsonObject();
        data.add("list", page);
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("data", data);
        return result;
    }

    private synchronized Object addRecord(Map<String, String> params) {
        JsonObject conversation = conversation(params);
        if (conversation == null) {
            return error("无权发送到该会话");
        }
        JsonObject record = new JsonObject();
        record.addProperty("hxMsgId", params.get("hxMsgId"));
        record.addProperty("tuid", Long.parseLong(params.get("_puid")));
        record.addProperty("msgTime", Long.parseLong(params.get("msgTime")));
        record.addProperty("content", params.get("content"));
        record.addProperty("ext", params.get("ext"));
        conversation.getAsJsonArray("records").add(record);
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        return result;
    }

    /** The group's invite code, made when it has none. A closed code comes back expired (1) unless showGroupQR is 0,
        which opens it again. */
    private synchronized Object inviteCode(Map<String, String> params) {
        String groupId = params.get("groupId");
        if (params.get("_puid") == null || groupId == null || groupId.isEmpty()) {
            return error("获取群二维码失败");
        }
        JsonObject codes = chat.getAsJsonObject("inviteCodes");
        JsonObject code = codes.getAsJsonObject(groupId);
        if (code == null) {
            code = new JsonObject();
            code.addProperty("inviteCode", String.format("%06d", Math.abs(groupId.hashCode()) % 1000000));
            code.addProperty("code2Url", "https://im.example/qr/" + groupId + ".png");
            code.addProperty("expire", 0);
            codes.add(groupId, code);
        } else if ("0".equals(params.get("showGroupQR"))) {
            code.addProperty("expire", 0);
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("data", code);
        return result;
    }

    private synchronized Object closeInviteCode(Map<String, String> params) {
        JsonObject code = chat.getAsJsonObject("inviteCodes").getAsJsonObject(String.valueOf(params.get("groupId")));
        if (params.get("_puid") == null || code == null || !code.get("inviteCode").getAsString().equals(params.get("inviteCode"))) {
            return error("邀请码无效");
        }
        code.addProperty("expire", 1);
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        return result;
    }

    /** Stores the file (base64 "content") for the user; its object id is the content's MD5. */
    private synchronized Object upload(Map<String, String> params) throws Exception {
        String puid = params.get("_puid");
        byte[] content = Base64.getDecoder().decode(params.getOrDefault("content", ""));
        JsonObject result = new JsonObject();
        if (puid == null || content.length == 0) {
            result.addProperty("result", false);
            result.addProperty("msg", puid == null ? "未登录" : "文件为空");
            return result;
        }
        String objectId = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        JsonObject files = chat.getAsJsonObject("files");
        JsonObject file = new JsonObject();
        file.addProperty("objectId", objectId);
        file.addProperty("resid", String.valueOf(files.size() + 1));
        file.addProperty("name", params.get("name"));
        file.addProperty("size", content.length);
        file.addProperty("puid", puid);
        files.add(objectId, file);
        result.addProperty("result", true);
        result.add("data", file);
        return result;
    }
}
