/* Stand-in for the cloud disk's upload endpoints (upload/crc, upload/info, upload/file on the host of
   UrlConfig.baseUrl) that exam evidence goes to: each signed-in user's stored files in memory, seeded from exam.json
   and kept in server.data under "cloudFiles". A file is known by the CRC32 of its content, which the app computes
   (StreamReader) and sends for the check. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;

import app.core.config.UrlConfig;
import okhttp3.HttpUrl;

class ExamRoutes {
    private final JsonObject users;
    private int nextId = 1;

    private ExamRoutes(JsonObject users) {
        this.users = users;
    }

    static void register(StubServer server) throws IOException {
        ExamRoutes routes = new ExamRoutes(StubServer.load("exam.json"));
        server.data.add("cloudFiles", routes.users);
        String host = HttpUrl.get(UrlConfig.baseUrl).host();
        server.route(host, "/upload/crc", routes::checkCrc);
        server.route(host, "/upload/info", routes::uploadInfo);
        server.route(host, "/upload/file", routes::uploadFile);
    }

    private JsonArray files(String puid) {
        if (puid == null) {
            throw new IllegalStateException("not signed in");
        }
        if (!users.has(puid)) {
            users.add(puid, new JsonArray());
        }
        return users.getAsJsonArray(puid);
    }

    private JsonObject find(JsonArray files, String crc) {
        for (JsonElement file : files) {
            if (file.getAsJsonObject().get("crc").getAsString().equals(crc)) {
                return file.getAsJsonObject();
            }
        }
        return null;
    }

    private static String crc(byte[] content) {
        CRC32 crc = new CRC32();
        crc.update(content);
        return String.format("%08x", crc.getValue());
    }

    /** Whether the user already stores this content. */
    private Object checkCrc(Map<String, String> params) {
        String crc = params.get("content");
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        result.addProperty("exist", find(files(params.get("_puid")), crc) != null);
        JsonObject data = new JsonObject();
        data.addProperty("crc", crc);
        result.add("data", data);
        return result;
    }

    /** Stores a new file over content the user already has, named by the request. */
    private Object uploadInfo(Map<String, String> params) {
        JsonArray files = files(params.get("_puid"));
        JsonObject known = find(files, params.get("crc"));
        if (known == null) {
            JsonObject result = new JsonObject();
            result.addProperty("result", false);
            result.addProperty("msg", "文件不存在");
            return result;
        }
        return store(files, params.get("name"), Long.parseLong(params.get("size")), known.get("crc").getAsString(), params);
    }

    /** Stores an uploaded file (multipart "file"), with the request's other parameters. */
    private Object uploadFile(Map<String, String> params) {
        byte[] content = params.get("file").getBytes(StandardCharsets.ISO_8859_1);
        return store(files(params.get("_puid")), params.get("file.filename"), content.length, crc(content), params);
    }

    private Object store(JsonArray files, String name, long size, String crc, Map<String, String> params) {
        JsonObject file = new JsonObject();
        file.addProperty("objectId", "obj-" + nextId++);
        file.addProperty("name", name);
        file.addProperty("size", size);
        file.addProperty("crc", crc);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!file.has(param.getKey()) && !param.getKey().startsWith("_") && !param.getKey().startsWith("file")
                    && !param.getKey().equals("puid") && !param.getKey().equals("time")) {
                file.addProperty(param.getKey(), param.getValue());
            }
        }
        files.add(file);
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        result.add("data", file);
        return result;
    }
}
