/* Stand-in for the course player's server (mooc.example): a video's lines and in-video tests, its subtitle
   tracks, a course's report interval and note page, and the progress reports, kept per signed-in user and
   video (position, furthest point, passed). Seeded from player.json, kept in server.data under "player" so
   that tests can change it. The subtitles, course config and progress answer through the verification gate
   (VerifyRoutes). */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PlayerRoutes {
    /** The isdrag value of a report sent when the video played to its end. */
    private static final int TYPE_COMPLETE = 4;

    private final JsonObject player;
    /** puid + "_" + objectid -> that user's progress in the video. */
    private final Map<String, JsonObject> progress = new HashMap<>();

    private PlayerRoutes(JsonObject player) {
        this.player = player;
    }

    static void register(StubServer server, VerifyRoutes gate) throws IOException {
        JsonObject player = StubServer.load("player.json");
        server.data.add("player", player);
        PlayerRoutes routes = new PlayerRoutes(player);
        server.route("mooc.example", "/ananas/video/info", routes::videoInfo);
        server.route("mooc.example", "/ananas/video/subtitles", gate.gated(routes::subtitles));
        server.route("mooc.example", "/ananas/course/config", gate.gated(routes::courseConfig));
        server.route("mooc.example", "/ananas/video/progress", gate.gated(routes::progress));
    }

    private JsonObject video(Map<String, String> params) {
        JsonObject videos = player.getAsJsonObject("videos");
        String objectId = params.get("objectid");
        return objectId != null && videos.has(objectId) ? videos.getAsJsonObject(objectId) : null;
    }

    private Object videoInfo(Map<String, String> params) {
        JsonObject video = video(params);
        if (params.get("_puid") == null || video == null) {
            return error(params.get("_puid") == null ? "未登录" : "视频不存在");
        }
        JsonObject result = ok();
        result.add("lines", video.get("lines"));
        result.add("tests", video.get("tests"));
        return result;
    }

    private Object subtitles(Map<String, String> params) {
        JsonObject video = video(params);
        if (video == null) {
            return error("视频不存在");
        }
        JsonObject result = ok();
        result.add("subtitles", video.get("subtitles"));
        return result;
    }

    private Object courseConfig(Map<String, String> params) {
        JsonObject courses = player.getAsJsonObject("courses");
        if (params.get("courseid") == null || !courses.has(params.get("courseid"))) {
            return error("课程不存在");
        }
        JsonObject result = courses.getAsJsonObject(params.get("courseid")).deepCopy();
        result.addProperty("result", 1);
        return result;
    }

    /** Keeps the reported position and the furthest point; the video is passed once played to its end. */
    private synchronized Object progress(Map<String, String> params) {
        JsonObject video = video(params);
        if (params.get("_puid") == null || video == null) {
            return error(params.get("_puid") == null ? "未登录" : "视频不存在");
        }
        int position;
        int lastPlayed;
        int type;
        try {
            position = Integer.parseInt(params.get("playingTime"));
            lastPlayed = Integer.parseInt(params.get("lastPlayedTime"));
            type = Integer.parseInt(params.get("isdrag"));
        } catch (NumberFormatException e) {
            return error("参数错误");
        }
        int duration = video.get("duration").getAsInt();
        if (position < 0 || position > duration) {
            return error("参数错误");
        }
        JsonObject record = progress.computeIfAbsent(params.get("_puid") + "_" + params.get("objectid"), k -> {
            JsonObject r = new JsonObject();
            r.addProperty("max", 0);
            r.addProperty("isPassed", false);
            return r;
        });
        record.addProperty("position", position);
        record.addProperty("max", Math.max(record.get("max").getAsInt(), Math.max(position, Math.min(lastPlayed, duration))));
        if (type == TYPE_COMPLETE && position == duration) {
            record.addProperty("isPassed", true);
        }
        JsonObject result = record.deepCopy();
        result.addProperty("result", 1);
        return result;
    }

    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        return result;
    }

    private static JsonObject error(String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("result", 0);
        result.addProperty("msg", msg);
        return result;
    }
}
