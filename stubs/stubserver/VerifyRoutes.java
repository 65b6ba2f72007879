/* Stand-in for the servers' anti-crawler gate on verify.example: a signed-in user may make `limit` requests in
   `windowMs` (verify.json); past that the server answers with a verification demand (error, version 2, verify_path)
   that the app's VerifyInterceptor/VerifyHandler recognise, until the window has passed. */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyRoutes {
    private final JsonObject config;
    private final Map<String, List<Long>> requests = new HashMap<>();

    private VerifyRoutes() throws IOException {
        config = StubServer.load("verify.json");
    }

    static void register(StubServer server) throws IOException {
        server.route("verify.example", "/api/data", new VerifyRoutes()::data);
    }

    private synchronized Object data(Map<String, String> params) {
        String puid = params.get("_puid");
        JsonObject result = new JsonObject();
        if (puid == null) {
            result.addProperty("result", 0);
            return result;
        }
        long now = System.currentTimeMillis();
        List<Long> times = requests.computeIfAbsent(puid, k -> new ArrayList<>());
        times.removeIf(time -> now - time > config.get("windowMs").getAsLong());
        if (times.size() >= config.get("limit").getAsInt()) {
            result.addProperty("error", "verify_needed");
            result.addProperty("error_description", "请求过于频繁，请先验证");
            result.addProperty("version", 2);
            result.addProperty("verify_path", config.get("verifyPage").getAsString() + "?puid=" + puid);
            return result;
        }
        times.add(now);
        result.addProperty("result", 1);
        result.addProperty("requests", times.size());
        return result;
    }
}
