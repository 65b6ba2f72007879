/* Stand-in for the home page's servers: the home tab config and recommend settings (home-yd.example), per unit
   (fid; the recommend settings for the signed-in user's unit), from home.json. The user's invite codes are HomeApiRoutes'. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class HomeRoutes {
    static void register(StubServer server) throws IOException {
        JsonObject data = StubServer.load("home.json");
        server.route("home-yd.example", "/apis/config/getHomeTabs",
                params -> forUnit(data.getAsJsonObject("homeConfigs"), params.get("fid")));
        server.route("home-yd.example", "/apis/data/getAdsRecommend",
                params -> forUnit(data.getAsJsonObject("recommendAds"), server.userFid(params.get("_puid"))));
    }

    /** The unit's entry, or the default one. */
    private static JsonElement forUnit(JsonObject byUnit, String fid) {
        return fid != null && byUnit.has(fid) ? byUnit.get(fid) : byUnit.get("default");
    }
}
