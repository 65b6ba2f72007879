/* Stand-in for the recommendation channel endpoints of HomeApi on rec.example (getRecommendChannelList,
   getRecommendTimestamp, getChannelResources): each user's subscribed channels with the time they last changed,
   seeded from channel.json ("default" for users without their own list), and each channel's resources, paged. The
   user is the signed-in one. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class ChannelRoutes {
    private final JsonObject channels;
    private final JsonObject resources;

    private ChannelRoutes() throws IOException {
        JsonObject data = StubServer.load("channel.json");
        channels = data.getAsJsonObject("channels");
        resources = data.getAsJsonObject("resources");
    }

    static void register(StubServer server) throws IOException {
        ChannelRoutes routes = new ChannelRoutes();
        server.route("rec.example", "/api/v1/recommend/channel/list", routes::list);
        server.route("rec.example", "/api/v1/recommend/timestamp", routes::refresh);
        server.route("rec.example", "/api/v1/channel/getResources", routes::resources);
    }

    private JsonObject channelsOf(String puid) {
        return channels.has(puid) ? channels.getAsJsonObject(puid) : channels.getAsJsonObject("default");
    }

    private Object list(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return response(false, null);
        }
        return response(true, channelsOf(params.get("_puid")));
    }

    /** The current timestamp, with the channels only when they changed after the timestamp sent. */
    private Object refresh(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return response(false, null);
        }
        JsonObject current = channelsOf(params.get("_puid"));
        long since = params.get("timestamp") == null ? 0 : Long.parseLong(params.get("timestamp"));
        JsonObject data = new JsonObject();
        data.add("timestamp", current.get("timestamp"));
        if (current.get("timestamp").getAsLong() > since) {
            data.add("subscribed", current.get("subscribed"));
        }
        return response(true, data);
    }

    /** The page (from 1) of size resources of the channel channelId; none for a channel without any. */
    private Object resources(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return response(false, null);
        }
        JsonArray all = resources.has(params.get("channelId")) ? resources.getAsJsonArray(params.get("channelId")) : new JsonArray();
        int size = Integer.parseInt(params.get("size"));
        JsonArray page = new JsonArray();
        for (int i = (Integer.parseInt(params.get("page")) - 1) * size; i < all.size() && page.size() < size; i++) {
            page.add(all.get(i));
        }
        return response(true, page);
    }

    private static JsonObject response(boolean status, JsonElement data) {
        JsonObject object = new JsonObject();
        object.addProperty("status", status);
        if (data != null) {
            object.add("data", data);
        }
        return object;
    }
}
