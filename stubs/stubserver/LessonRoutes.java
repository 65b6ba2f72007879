/* Stand-in for the online-class server (meet.example/meet): a meeting's info with the signed-in member's RTC/RTM
   tokens (members of the class only), who is in the class (join and leave marks, leaving, removal by the host),
   voice and screen-share marks, the host's options (mute everyone...), cloud recording, group discussions and
   the course's teachers; seeded from lesson.json, changed in memory and kept in StubServer.data as "lesson". Each
   class's chat is made on the IM stand-in: the host owns it, the class's members are in it, its description names
   the course and the class; a member removed with exitClassChat=1 leaves it. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hyphenate.chat.EMGroupManager;

import java.io.IOException;
import java.util.Map;

public class LessonRoutes {
    private static final String HOST = "meet.example";
    private final JsonObject lesson;

    private LessonRoutes(StubServer server) throws IOException {
        lesson = StubServer.load("lesson.json");
        server.data.add("lesson", lesson);
        for (JsonElement element : lesson.getAsJsonArray("meetings")) {
            JsonObject m = element.getAsJsonObject();
            JsonObject description = new JsonObject();
            description.add("courseid", m.get("courseId"));
            description.add("classid", m.get("classId"));
            EMGroupManager.serverMade(m.get("chatId").getAsString(), m.get("className").getAsString(), m.get("hostPuid").getAsString(),
                    description.toString(), new Gson().fromJson(m.get("members"), String[].class));
        }
    }

    static void register(StubServer server) throws IOException {
        LessonRoutes r = new LessonRoutes(server);
        server.route(HOST, "/meet/info", r::info);
        server.route(HOST, "/meet/strike/time", r::strikeTime);
        server.route(HOST, "/meet/strike/voice", p -> r.withMeeting(p, "meetcode", m -> {
            m.getAsJsonObject("voice").addProperty(p.get("_puid"), Integer.parseInt(p.get("level")));
            return p.get("level");
        }));
        server.route(HOST, "/meet/share", p -> r.withMeeting(p, "uuid", m -> {
            m.add("sharer", "0".equals(p.get("isEnd")) ? new JsonPrimitive(p.get("shareUid")) : null);
            return p.get("shareUid");
        }));
        server.route(HOST, "/meet/option", r::option);
        server.route(HOST, "/meet/end", r::end);
        server.route(HOST, "/meet/kick", r::kick);
        server.route(HOST, "/meet/group/list", p -> r.withMeeting(p, "uuid", m -> m.get("groupActive").getAsBoolean() ? m.get("groups") : null));
        server.route(HOST, "/meet/group/leave", p -> r.asHost(p, m -> {
            m.addProperty("groupActive", false);
            return "left";
        }));
        server.route(HOST, "/meet/record/start", p -> r.asHost(p, m -> {
            JsonObject record = new JsonObject();
            record.addProperty("idStr", "rec-" + m.get("id").getAsString());
            record.addProperty("recordData", "{\"resourceId\":\"res-" + m.get("id").getAsString() + "\",\"sid\":\"sid-1\",\"recordPuid\":\""
                    + p.get("_puid") + "\"}");
            m.add("record", record);
            return record;
        }));
        server.route(HOST, "/meet/record/query", p -> r.withMeeting(p, "uuid", m -> r.recording(m, p) ? "recording" : null));
        server.route(HOST, "/meet/record/stop", p -> r.asHost(p, m -> {
            if (!r.recording(m, p)) {
                return null;
            }
            m.add("record", null);
            return "stopped";
        }));
        server.route(HOST, "/meet/record/mark", p -> r.withMeeting(p, "uuid", m -> r.recording(m, p) ? p.get("uid") : null));
        server.route(HOST, "/meet/course/teachers", r::teachers);
    }

    private interface Work {
        Object run(JsonObject meeting) throws Exception;
    }

    /** The meeting named by the parameter (its uuid or channel) that the signed-in user belongs to, or null. */
    private JsonObject meeting(Map<String, String> params, String key) {
        String id = params.getOrDefault(key, "");
        for (JsonElement element : lesson.getAsJsonArray("meetings")) {
            JsonObject meeting = element.getAsJsonObject();
            if ((id.equals(meeting.get("uuid").getAsString()) || id.equals(meeting.get("channel").getAsString()))
                    && meeting.getAsJsonArray("members").contains(new JsonPrimitive(params.getOrDefault("_puid", "")))) {
                return meeting;
            }
        }
        return null;
    }

    /** {"result":1,"data":..} when the work returns something for the user's meeting, else {"result":0,"errorMsg":..}. */
    private Object withMeeting(Map<String, String> params, String key, Work work) throws Exception {
        JsonObject meeting = meeting(params, key);
        boolean ended = meeting != null && meeting.get("ended").getAsBoolean();
        Object data = meeting == null || ended ? null : work.run(meeting);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", data == null ? 0 : 1);
        if (data == null) {
            reply.addProperty("errorMsg", meeting == null ? "不是本课堂成员" : ended ? "课堂已结束" : "操作失败");
        } else if (data instanceof JsonElement) {
            reply.add("data", (JsonElement) data);
        } else if (data != null) {
            reply.addProperty("data", data.toString());
        }
        return reply;
    }

    /** Work only the meeting's host may do. */
    private Object asHost(Map<String, String> params, Work work) throws Exception {
        return withMeeting(params, "uuid", m -> m.get("hostPuid").getAsString().equals(params.get("_puid")) ? work.run(m) : null);
    }

    private boolean recording(JsonObject meeting, Map<String, String> params) {
        JsonElement record = meeting.get("record");
        return record != null && record.isJsonObject()
                && record.getAsJsonObject().get("idStr").getAsString().equals(params.get("id"));
    }

    private Object info(Map<String, String> params) throws Exception {
        String key = params.getOrDefault("uuid", "").isEmpty() ? "channel" : "uuid";
        return withMeeting(params, key, m -> {
            String puid = params.get("_puid");
            JsonObject bean = m.getAsJsonObject("settings").deepCopy();
            bean.addProperty("puid", m.get("hostPuid").getAsString());
            bean.addProperty("uuid", m.get("uuid").getAsString());
            bean.addProperty("id", m.get("id").getAsInt());
            bean.addProperty("title", m.get("title").getAsString());
            bean.addProperty("createrName", m.get("hostName").getAsString());
            bean.addProperty("qrcode", m.get("id").getAsString());
            bean.addProperty("qrcode_url", "https://meet.example/join?uuid=" + m.get("uuid").getAsString());
            JsonObject meetClass = new JsonObject();
            meetClass.addProperty("chatId", m.get("chatId").getAsString());
            meetClass.addProperty("classId", m.get("classId").getAsString());
            meetClass.addProperty("className", m.get("className").getAsString());
            meetClass.addProperty("courseId", m.get("courseId").getAsString());
            meetClass.addProperty("clazzMemberRole", puid.equals(m.get("hostPuid").getAsString()) ? 1 : 0);
            bean.add("meetClass", meetClass);
            bean.add("meetExtend", m.getAsJsonObject("options").deepCopy());
            JsonObject tokens = new JsonObject();
            String channel = m.get("channel").getAsString();
            tokens.addProperty("rtc_appid", m.get("rtcAppId").getAsString());
            tokens.addProperty("rtc_video_token", "rtc-" + channel + "-" + puid);
            tokens.addProperty("rtc_screen_token", "screen-" + channel + "-" + puid);
            tokens.addProperty("rtm_video_token", "rtm-" + puid);
            bean.addProperty("tokens", tokens.toString());
            return bean;
        });
    }

    /** join=1: the user entered the class; out=1: the user left it. */
    private Object strikeTime(Map<String, String> params) throws Exception {
        return withMeeting(params, "meetcode", m -> {
            JsonArray online = m.getAsJsonArray("online");
            JsonPrimitive puid = new JsonPrimitive(params.get("_puid"));
            if ("1".equals(params.get("join")) && !online.contains(puid)) {
                online.add(puid);
            } else if ("1".equals(params.get("out"))) {
                online.remove(puid);
            }
            return online.size();
        });
    }

    /** The host's switches: setMuteAll sets isMuteAll, and so on. */
    private Object option(Map<String, String> params) throws Exception {
        return asHost(params, m -> {
            String option = "is" + params.getOrDefault("key", "").replaceFirst("^set", "");
            if (!m.getAsJsonObject("options").has(option)) {
                return null;
            }
            m.getAsJsonObject("options").addProperty(option, Integer.parseInt(params.get("value")));
            return option;
        });
    }

    /** The user leaves; the host's endStatus 0 (结束, or the host leaving) or -1 (the last one left alone) ends the class. */
    private Object end(Map<String, String> params) throws Exception {
        return withMeeting(params, "uuid", m -> {
            m.getAsJsonArray("online").remove(new JsonPrimitive(params.get("_puid")));
            if ("-1".equals(params.get("endStatus"))
                    || "0".equals(params.get("endStatus")) && m.get("hostPuid").getAsString().equals(params.get("_puid"))) {
                m.addProperty("ended", true);
            }
            return m.getAsJsonArray("online").size();
        });
    }

    /** The host removes a member from the class (and from the class altogether with exitClassChat=1). */
    private Object kick(Map<String, String> params) throws Exception {
        return asHost(params, m -> {
            JsonPrimitive target = new JsonPrimitive(params.getOrDefault("puid", ""));
            if (!m.getAsJsonArray("online").remove(target)) {
                return null;
            }
            if ("1".equals(params.get("exitClassChat"))) {
                m.getAsJsonArray("members").remove(target);
                EMGroupManager.serverRemoved(m.get("chatId").getAsString(), target.getAsString());
            }
            return target.getAsString();
        });
    }

    private Object teachers(Map<String, String> params) {
        JsonArray list = new JsonArray();
        JsonArray puids = lesson.getAsJsonObject("courseTeachers").getAsJsonArray(params.getOrDefault("courseId", ""));
        JsonObject reply = new JsonObject();
        reply.addProperty("result", puids == null ? 0 : 1);
        if (puids != null) {
            for (JsonElement puid : puids) {
                JsonObject bean = new JsonObject();
                bean.add("userid", puid);
                JsonArray beans = new JsonArray();
                beans.add(bean);
                JsonObject person = new JsonObject();
                person.add("data", beans);
                JsonObject teacher = new JsonObject();
                teacher.addProperty("role", 1);
                teacher.add("person", person);
                teacher.add("personid", puid);
                list.add(teacher);
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", list.size());
            data.add("data", list);
            reply.add("data", data);
        }
        return reply;
    }
}
