/* Stand-in for the user-rights endpoint on passport.example (RightsManager.loadRights): the signed-in user's rights
   and user config from rights.json ("default" for users without their own entry). */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class RightsRoutes {
    private final JsonObject rights;

    private RightsRoutes() throws IOException {
        rights = StubServer.load("rights.json").getAsJsonObject("rights");
    }

    static void register(StubServer server) throws IOException {
        server.route("passport.example", "/api/user/rights", new RightsRoutes()::rights);
    }

    private Object rights(Map<String, String> params) {
        String puid = params.get("_puid");
        JsonObject result = new JsonObject();
        if (puid == null) {
            result.addProperty("result", 0);
            result.addProperty("msg", "未登录");
            return result;
        }
        result.addProperty("result", 1);
        result.add("data", rights.has(puid) ? rights.get(puid) : rights.get("default"));
        return result;
    }
}
