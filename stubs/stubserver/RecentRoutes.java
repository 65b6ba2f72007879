/* Stand-in for the recent-record endpoints (apis/recent/*) of apps.service.example (sync upload, list) and
   apps.host.example (delete, batch delete, order, add common use): each user's record list in memory, seeded from
   recent.json and kept in server.data under "recent". The sync upload names its user (each item's uid); the
   other requests act on the signed-in user (the session cookie). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

class RecentRoutes {
    private final JsonObject users;

    private RecentRoutes(JsonObject users) {
        this.users = users;
    }

    static void register(StubServer server) throws IOException {
        RecentRoutes routes = new RecentRoutes(StubServer.load("recent.json"));
        server.data.add("recent", routes.users);
        server.route("apps.service.example", "/apis/recent/syncRecord.jspx", routes::sync);
        server.route("apps.service.example", "/apis/recent/getRecord.jspx", routes::list);
        server.route("apps.host.example", "/apis/recent/delRecord.jspx",
                params -> result(remove(routes.records(params.get("_puid")), params.get("cataid"), params.get("key")) != null, "记录不存在"));
        server.route("apps.host.example", "/apis/recent/batchDelRecords.jspx", routes::batchDelete);
        server.route("apps.host.example", "/apis/recent/orderRecord.jspx", routes::order);
        server.route("apps.host.example", "/apis/recent/addCommonUse.jspx", params -> {
            JsonObject item = new JsonObject();
            item.addProperty("cataid", params.get("cataid"));
            item.addProperty("key", params.get("key"));
            item.addProperty("content", params.get("content"));
            item.addProperty("topsign", params.containsKey("top") ? Integer.parseInt(params.get("top")) : 1);
            return result(put(routes.records(params.get("_puid")), item), "参数错误");
        });
        server.route("apps.host.example", "/apis/recent/batchAddCommonUse.jspx", params -> {
            boolean ok = true;
            for (JsonElement element : array(params.get("addList"))) {
                element.getAsJsonObject().addProperty("topsign", 1);
                ok &= put(routes.records(params.get("_puid")), element.getAsJsonObject());
            }
            return result(ok, "参数错误");
        });
    }

    private JsonArray records(String user) {
        if (!users.has(user)) {
            users.add(user, new JsonArray());
        }
        return users.getAsJsonArray(user);
    }

    /**
     * Stores each uploaded item in its user's list, in place of the item of the same cataid and key; the uploaded
     * items come first, in the order they were uploaded.
     */
    private Object sync(Map<String, String> params) {
        JsonArray items = array(params.get("channelList"));
        boolean ok = items.size() > 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            JsonObject item = items.get(i).getAsJsonObject();
            if (!item.has("uid")) {
                ok = false;
                continue;
            }
            ok &= put(records(item.remove("uid").getAsString()), item);
        }
        return result(ok, "没有可同步的记录");
    }

    private Object list(Map<String, String> params) {
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "0"));
        JsonArray list = new JsonArray();
        for (JsonElement element : records(params.get("_puid"))) {
            if (pageSize <= 0 || list.size() < pageSize) {
                list.add(element);
            }
        }
        JsonObject result = result(true, null);
        result.add("list", list);
        return result;
    }

    private Object batchDelete(Map<String, String> params) {
        int count = 0;
        for (JsonElement element : array(params.get("delList"))) {
            JsonObject item = element.getAsJsonObject();
            count += remove(records(params.get("_puid")), item.get("cataid").getAsString(), item.get("key").getAsString()) != null ? 1 : 0;
        }
        JsonObject result = result(count > 0, "记录不存在");
        result.addProperty("data", String.valueOf(count));
        return result;
    }

    /** Puts the listed records first, in the listed order; the others follow. */
    private Object order(Map<String, String> params) {
        JsonArray records = records(params.get("_puid"));
        JsonArray ordered = new JsonArray();
        for (JsonElement element : array(params.get("channelList"))) {
            JsonObject item = element.getAsJsonObject();
            JsonObject record = remove(records, item.get("cataid").getAsString(), item.get("key").getAsString());
            if (record != null) {
                ordered.add(record);
            }
        }
        ordered.addAll(records);
        users.add(params.get("_puid"), ordered);
        return result(ordered.size() > 0, "记录不存在");
    }

    private static boolean put(JsonArray records, JsonObject item) {
        if (!item.has("cataid") || !item.has("key")) {
            return false;
        }
        JsonObject old = remove(records, item.get("cataid").getAsString(), item.get("key").getAsString());
        if (old != null && !item.has("cataName") && old.has("cataName")) {
            item.add("cataName", old.get("cataName"));
        }
        JsonArray rest = records.deepCopy();
        while (records.size() > 0) {
            records.remove(0);
        }
        records.add(item);
        records.addAll(rest);
        return true;
    }

    private static JsonObject remove(JsonArray records, String cataid, String key) {
        for (Iterator<JsonElement> it = records.iterator(); it.hasNext(); ) {
            JsonObject record = it.next().getAsJsonObject();
            if (record.get("cataid").getAsString().equals(cataid) && record.get("key").getAsString().equals(key)) {
                it.remove();
                return record;
            }
        }
        return null;
    }

    private static JsonArray array(String json) {
        JsonElement element = json == null || json.isEmpty() ? null : JsonParser.parseString(json);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject result(boolean ok, String errorMsg) {
        JsonObject result = new JsonObject();
        result.addProperty("result", ok ? 1 : 0);
        if (!ok) {
            result.addProperty("errorMsg", errorMsg);
        }
        return result;
    }
}
