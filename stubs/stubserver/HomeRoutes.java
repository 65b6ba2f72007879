/* Stand-in for the home page's servers: the home tab config and recommend settings (home-yd.example) and the
   user's invite codes (apps.example), per unit (fid) and user (uid), from home.json. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class HomeRoutes {
    static void register(StubServer server) throws IOException {
        JsonObject data = StubServer.load("home.json");
        server.route("home-yd.example", "/apis/config/getHomeTabs",
                params -> forUnit(data.getAsJsonObject("homeConfigs"), params.get("fid")));
        server.route("home-yd.example", "/apis/data/getAdsRecommend",
                params -> forUnit(data.getAsJsonObject("recommendAds"), params.get("fid")));
        server.route("apps.example", "/apis/right/getHomeConfigByUid.jspx", params -> {
            JsonElement codes = data.getAsJsonObject("inviteCodes").get(String.valueOf(params.get("uid")));
            JsonObject list = new JsonObject();
            list.add("list", codes == null ? new JsonArray() : codes);
            JsonObject result = new JsonObject();
            result.addProperty("result", 1);
            result.add("data", list);
            return result;
        });
    }

    /** The unit's entry, or the default one. */
    private static JsonElement forUnit(JsonObject byUnit, String fid) {
        return fid != null && byUnit.has(fid) ? byUnit.get(fid) : byUnit.get("default");
    }
}
