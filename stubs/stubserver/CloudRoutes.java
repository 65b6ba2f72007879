/* Stand-in for the cloud disk service (pan.example: CRC check, upload in parts, instant upload by CRC, folder
   listing, saving a resource (named by the title in its content), play tokens and video play URLs, also of videos
   sent in chats; files.example: the video play redirect) and the watermark service (watermark-api.example: fonts,
   marks). Each user's files live in memory, seeded from cloud.json and kept in server.data under "cloud"; file
   content is stored once per CRC32 (hex), so content the server has seen can be registered again by its CRC alone
   (an "instant" file). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

class CloudRoutes {
    private final JsonObject cloud;
    private final JsonObject objects = new JsonObject();
    /** The play token of each user (api/token/uservalid) that api/video/url asks for. */
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 10000;

    private CloudRoutes(JsonObject cloud) {
        this.cloud = cloud;
        cloud.add("objects", objects);
        cloud.add("marks", new JsonObject());
        for (Map.Entry<String, JsonElement> user : cloud.getAsJsonObject("users").entrySet()) {
            for (JsonElement file : user.getValue().getAsJsonArray()) {
                JsonObject entry = file.getAsJsonObject();
                if (entry.has("content")) {
                    describe(entry, store(Base64.getDecoder().decode(entry.remove("content").getAsString())));
                }
            }
        }
    }

    static void register(StubServer server) throws IOException {
        CloudRoutes routes = new CloudRoutes(StubServer.load("cloud.json"));
        server.data.add("cloud", routes.cloud);
        server.route("pan.example", "/api/crcstatus", params -> {
            JsonObject result = new JsonObject();
            result.addProperty("exist", routes.objects.has(params.get("crc")));
            JsonObject data = new JsonObject();
            data.addProperty("crc", params.get("crc"));
            result.add("data", data);
            return result;
        });
        server.route("pan.example", "/upload/upload", params -> {
            if (params.get("file.filename") == null) {
                return reply(false, "没有文件", null);
            }
            JsonObject object = routes.store(params.get("file").getBytes(StandardCharsets.ISO_8859_1));
            return routes.addFile(params, params.get("file.filename"), object);
        });
        server.route("pan.example", "/api/uploadByCrc", params -> {
            JsonObject object = routes.objects.getAsJsonObject(String.valueOf(params.get("crc")));
            if (object == null) {
                return reply(false, "文件不存在，请重新上传", null);
            }
            JsonObject result = routes.addFile(params, params.get("name"), object);
            if (result.has("data")) {
                result.getAsJsonObject("data").addProperty("instant", true);
            }
            return result;
        });
        server.route("pan.example", "/api/getMyDirAndFiles", params -> {
            JsonArray list = new JsonArray();
            for (JsonElement file : routes.files(params.get("_puid"))) {
                if (file.getAsJsonObject().get("fldid").getAsString().equals(folderOf(params))) {
                    list.add(file);
                }
            }
            JsonObject result = reply(true, "", null);
            result.add("list", list);
            return result;
        });
        server.route("pan.example", "/api/saveResource", params -> {
            if (!routes.isFolder(params.get("_puid"), params.get("fldid"))) {
                return reply(false, "文件夹不存在", null);
            }
            JsonObject entry = routes.newEntry(params.get("fldid"), nameOf(params.get("content"), params.get("key")), true);
            entry.addProperty("cataid", params.get("cataid"));
            entry.addProperty("key", params.get("key"));
            entry.addProperty("resource", params.get("content"));
            entry.addProperty("confidential", params.get("confidential"));
            routes.files(params.get("_puid")).add(entry);
            return reply(true, "保存成功", null);
        });
        server.route("files.example", "/video/play", params ->
                URI.create("https://pan.example/api/video/playurl?objectid=" + URLEncoder.encode(params.get("objectid"), "UTF-8")));
        server.route("pan.example", "/api/video/playurl", params -> {
            JsonObject result = new JsonObject();
            if (routes.object(params.get("objectid")) == null) {
                result.addProperty("result", 0);
                result.addProperty("errorMsg", "视频不存在");
            } else {
                result.addProperty("result", 1);
                result.addProperty("msg", "https://video.example/play/" + params.get("objectid") + ".m3u8");
            }
            return result;
        });
        server.route("pan.example", "/api/token/uservalid", params -> {
            JsonObject result = new JsonObject();
            result.addProperty("result", params.get("_puid") != null);
            if (params.get("_puid") != null) {
                result.addProperty("_token", routes.tokens.computeIfAbsent(params.get("_puid"), user -> UUID.randomUUID().toString()));
            }
            return result;
        });
        server.route("pan.example", "/api/video/url", params -> {
            if (params.get("_token") == null || !params.get("_token").equals(routes.tokens.get(params.get("_puid")))) {
                return reply(false, "登录已过期", null);
            }
            for (JsonElement file : routes.files(params.get("_puid"))) {
                JsonObject entry = file.getAsJsonObject();
                if (entry.get("resid").getAsString().equals(params.get("resid")) && entry.has("objectId")) {
                    return played(entry.get("objectId").getAsString());
                }
            }
            // A video sent in a chat (ChatRoutes' /upload/media) plays for whoever holds its resid and objectId.
            JsonObject sent = server.data.getAsJsonObject("chat").getAsJsonObject("files").getAsJsonObject(String.valueOf(params.get("objectid")));
            if (sent != null && sent.get("resid").getAsString().equals(params.get("resid"))) {
                return played(params.get("objectid"));
            }
            return reply(false, "视频不存在", null);
        });
        server.route("watermark-api.example", "/apis/watermark/getFontList", params -> {
            JsonObject data = new JsonObject();
            data.add("fonts", routes.cloud.get("fonts"));
            JsonObject result = new JsonObject();
            result.addProperty("result", 1);
            result.add("data", data);
            return result;
        });
        server.route("watermark-api.example", "/apis/watermark/addAppMark", routes::addMark);
    }

    /** api/video/url's answer: the object's hd play URL. */
    private static JsonObject played(String objectId) {
        JsonObject data = new JsonObject();
        data.addProperty("hd", "https://video.example/play/" + objectId + ".m3u8");
        return reply(true, "", data);
    }

    private JsonArray files(String user) {
        JsonObject users = cloud.getAsJsonObject("users");
        if (!users.has(user)) {
            users.add(user, new JsonArray());
        }
        return users.getAsJsonArray(user);
    }

    private static String folderOf(Map<String, String> params) {
        String folder = params.get("fldid");
        return folder == null || folder.isEmpty() ? "0" : folder;
    }

    /** The root ("0") or a folder of the user. */
    private boolean isFolder(String user, String folder) {
        if ("0".equals(folder)) {
            return true;
        }
        for (JsonElement file : files(user)) {
            JsonObject entry = file.getAsJsonObject();
            if (entry.get("resid").getAsString().equals(folder) && !entry.get("isfile").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the content under its CRC (once) and returns its object. */
    private JsonObject store(byte[] content) {
        CRC32 crc32 = new CRC32();
        crc32.update(content);
        String crc = String.format("%08x", crc32.getValue());
        if (!objects.has(crc)) {
            JsonObject object = new JsonObject();
            object.addProperty("crc", crc);
            object.addProperty("objectId", "obj" + crc);
            object.addProperty("size", content.length);
            object.addProperty("content", Base64.getEncoder().encodeToString(content));
            objects.add(crc, object);
        }
        return objects.getAsJsonObject(crc);
    }

    private JsonObject object(String objectId) {
        for (Map.Entry<String, JsonElement> object : objects.entrySet()) {
            if (object.getValue().getAsJsonObject().get("objectId").getAsString().equals(objectId)) {
                return object.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static void describe(JsonObject entry, JsonObject object) {
        entry.addProperty("crc", object.get("crc").getAsString());
        entry.addProperty("objectId", object.get("objectId").getAsString());
        entry.addProperty("size", object.get("size").getAsLong());
    }

    private JsonObject newEntry(String folder, String name, boolean isFile) {
        JsonObject entry = new JsonObject();
        entry.addProperty("resid", String.valueOf(nextId++));
        entry.addProperty("name", name);
        entry.addProperty("isfile", isFile);
        entry.addProperty("fldid", folder);
        return entry;
    }

    /** Puts a file of the stored content into the user's folder (fldid, else the root). */
    private JsonObject addFile(Map<String, String> params, String name, JsonObject object) {
        String user = params.get("_puid");
        if (!isFolder(user, folderOf(params))) {
            return reply(false, "文件夹不存在", null);
        }
        JsonObject entry = newEntry(folderOf(params), name, true);
        describe(entry, object);
        files(user).add(entry);
        return reply(true, "上传成功", entry);
    }

    /** A mark on a file of the user; an image mark's image must be a stored object too. */
    private Object addMark(Map<String, String> params) {
        JsonObject result = new JsonObject();
        boolean ownsFile = false;
        for (JsonElement file : files(params.get("_puid"))) {
            JsonElement objectId = file.getAsJsonObject().get("objectId");
            ownsFile |= objectId != null && objectId.getAsString().equals(params.get("objectId"));
        }
        if (!ownsFile || (params.containsKey("imgObjectId") && object(params.get("imgObjectId")) == null)) {
            result.addProperty("result", 0);
            result.addProperty("errorMsg", "文件不存在");
            return result;
        }
        JsonObject mark = new JsonObject();
        for (Map.Entry<String, String> field : params.entrySet()) {
            if (!field.getKey().startsWith("_")) {
                mark.addProperty(field.getKey(), field.getValue());
            }
        }
        mark.addProperty("markId", String.valueOf(nextId++));
        JsonObject marks = cloud.getAsJsonObject("marks");
        if (!marks.has(params.get("_puid"))) {
            marks.add(params.get("_puid"), new JsonArray());
        }
        marks.getAsJsonArray(params.get("_puid")).add(mark);
        result.addProperty("result", 1);
        result.add("data", mark);
        return result;
    }

    /** A saved resource's name: the first title ("fileTitle", "title" or "name") in its content, else its key. */
    private static String nameOf(String resource, String key) {
        String title = resource == null ? null : titleIn(JsonParser.parseString(resource));
        return title != null ? title : key;
    }

    private static String titleIn(JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsString().startsWith("{")) {
            element = JsonParser.parseString(element.getAsString());
        }
        if (!element.isJsonObject()) {
            return null;
        }
        for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
            boolean isTitle = field.getKey().equals("fileTitle") || field.getKey().equals("title") || field.getKey().equals("name");
            String title = isTitle && field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : titleIn(field.getValue());
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    private static JsonObject reply(boolean ok, String msg, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("result", ok);
        result.addProperty("msg", msg);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }
}
