/* Stand-in for the Me pages' endpoints: profiles and their edits (user.api.example getUser, updateUser; avatar
   upload on learn.example), flower statistics (flower.api.example getUserTong), follows (learn.api.example),
   shielding, notes and subjects (group.api.example; new notes on noteyd.example), statistics, home backgrounds (photo hosts), the account's
   units, unit binding, password and face status (passport.example), the app server's release versions (apps.example) and each user's
   notice reminder settings (notice.example), seeded from mine.json. Changes are kept per signed-in user. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MineRoutes {
    private final JsonObject data;
    /** puid -> that user's reminder settings, made from the seed on first use. */
    private final Map<String, JsonObject> reminds = new HashMap<>();

    private final StubServer server;
    /** puid -> the puids the user follows. */
    private final Map<String, Set<String>> follows = new HashMap<>();
    /** puid -> the puids the user shields. */
    private final Map<String, Set<String>> shields = new HashMap<>();
    /** puid -> the URL of the user's home background. */
    private final Map<String, String> banners = new HashMap<>();
    private int uploads;

    private MineRoutes(StubServer server) throws IOException {
        this.server = server;
        data = StubServer.load("mine.json");
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("follows").entrySet()) {
            Set<String> followed = new HashSet<>();
            entry.getValue().getAsJsonArray().forEach(puid -> followed.add(puid.getAsString()));
            follows.put(entry.getKey(), followed);
        }
    }

    static void register(StubServer server) throws IOException {
        MineRoutes routes = new MineRoutes(server);
        server.route("user.api.example", "/apis/user/getUser", routes::getUser);
        server.route("user.api.example", "/apis/user/updateUser", routes::updateUser);
        server.route("user.api.example", "/apis/school/getUserSchoolPrivacyConfig", routes::getUserSchoolPrivacyConfig);
        server.route("uc.api.example", "/apis/user/getpersonbyuserid", routes::getPersonByUserId);
        server.route("learn.example", "/apis/user/uploadhead", routes::uploadHead);
        server.route("learn.api.example", "/apis/stat/getUserStatistic", routes::getUserStatistic);
        server.route("learn.api.example", "/v2apis/friend/isFollower", routes::isFollower);
        server.route("learn.api.example", "/v2apis/friend/addFollower", params -> routes.follow(params, true));
        server.route("learn.api.example", "/v2apis/friend/cancelFollower", params -> routes.follow(params, false));
        server.route("learn.api.example", "/v2apis/friend/getFollowers", routes::getFollowers);
        server.route("statistic.api.example", "/apis/statistic/getUserStatistic", routes::getStatisticCount);
        server.route("group.api.example", "/apis/user/updateShieldingUser", routes::updateShielding);
        server.route("group.api.example", "/apis/activity/getNewestNote3", routes::getNewestNotes);
        server.route("noteyd.example", "/apis/note/createNote", routes::createNote);
        server.route("group.api.example", "/apis/activity/getTabCount", routes::getTabCount);
        server.route("group.api.example", "/apis/subject/getUserSubjects", routes::getSubjects);
        server.route("photo.api.example", "/bannerApi.do", routes::getBanner);
        server.route("photo.service.example", "/banner/uploadApi.do", routes::uploadBanner);
        server.route("photo.example", "/banner/uploadApi.do", routes::uploadBanner);
        server.route("passport.example", "/api/account/units", routes::getUnits);
        server.route("passport.example", "/api/face/status", routes::getFaceStatus);
        server.route("passport.example", "/api/account/updatePassword", routes::updatePassword);
        server.route("passport.example", "/api/account/bindUnit", routes::bindUnit);
        server.route("flower.api.example", "/apis/flower/getUserTong", routes::getUserTong);
        server.route("apps.example", "/apis/version/getVersion", routes::getVersion);
        server.route("notice.example", "/apis/remind/getNoticeDetail", params -> routes.getRemind(params, "noticeDetail", false));
        server.route("notice.example", "/apis/remind/setNoticeDetail", params -> routes.setRemind(params, "noticeDetail", false));
        server.route("notice.example", "/apis/remind/getWxRemind", params -> routes.getRemind(params, "wxRemind", true));
        server.route("notice.example", "/apis/remind/setWxRemind", params -> routes.setRemind(params, "wxRemind", true));
    }

    private Object getUser(Map<String, String> params) {
        JsonObject profiles = data.getAsJsonObject("profiles");
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        if (!profiles.has(params.get("puid"))) {
            return error("用户不存在");
        }
        JsonObject profile = profiles.get(params.get("puid")).getAsJsonObject().deepCopy();
        profile.addProperty("isShield", shieldsOf(params.get("_puid")).contains(params.get("puid")) ? 1 : 0);
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("msg", profile);
        return result;
    }

    /** Changes the signed-in user's name, sex, description (dept) or phone, also in the account the sign-in sends. */
    private synchronized Object updateUser(Map<String, String> params) {
        String puid = params.get("_puid");
        if (puid == null) {
            return error("未登录");
        }
        if (params.containsKey("name") && params.get("name").trim().isEmpty()) {
            return error("姓名不能为空");
        }
        if (params.containsKey("sex") && !"0".equals(params.get("sex")) && !"1".equals(params.get("sex"))) {
            return error("参数错误");
        }
        if (params.containsKey("phone") && params.get("phone").trim().isEmpty()) {
            return error("手机号不能为空");
        }
        if (params.containsKey("phone") && !params.get("phone").matches("1\\d{10}")) {
            return error("手机号格式不正确");
        }
        JsonObject profile = data.getAsJsonObject("profiles").getAsJsonObject(puid);
        JsonObject user = accountUser(puid);
        for (String field : new String[]{"name", "sex", "dept", "pic", "phone"}) {
            if (params.containsKey(field)) {
                profile.addProperty(field, params.get(field));
                user.addProperty(field, params.get(field));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("msg", profile);
        return result;
    }

    private JsonObject accountUser(String puid) {
        for (JsonElement account : server.data.getAsJsonArray("accounts")) {
            JsonObject user = account.getAsJsonObject().getAsJsonObject("user");
            if (user.get("puid").getAsString().equals(puid)) {
                return user;
            }
        }
        throw new IllegalStateException("no account " + puid);
    }

    /** A new password of the signed-in user, given the old one: sign-in takes the new one from then on. */
    private synchronized Object updatePassword(Map<String, String> params) {
        String puid = params.get("_puid");
        if (puid == null) {
            return error("未登录");
        }
        String password = params.get("newpwd") == null ? "" : params.get("newpwd");
        for (JsonElement element : server.data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.getAsJsonObject("user").get("puid").getAsString().equals(puid)) {
                if (!account.get("password").getAsString().equals(params.get("oldpwd"))) {
                    return error("原密码错误");
                }
                if (password.length() < 6) {
                    return error("新密码至少6位");
                }
                account.addProperty("password", password);
                JsonObject result = new JsonObject();
                result.addProperty("result", 1);
                result.addProperty("msg", "密码修改成功");
                return result;
            }
        }
        return error("用户不存在");
    }

    /** A new avatar of the user uid: its URL becomes the profile's pic. */
    private synchronized Object uploadHead(Map<String, String> params) {
        String puid = params.get("_puid");
        if (puid == null || !puid.equals(params.get("uid"))) {
            return error("未登录");
        }
        String url = "https://photo.example/head/" + puid + "-" + (++uploads) + ".jpg";
        data.getAsJsonObject("profiles").getAsJsonObject(puid).addProperty("pic", url);
        accountUser(puid).addProperty("pic", url);
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.addProperty("msg", url);
        return result;
    }

    private synchronized Set<String> followsOf(String puid) {
        return follows.computeIfAbsent(puid, p -> new HashSet<>());
    }

    private synchronized List<String> fansOf(String puid) {
        List<String> fans = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : follows.entrySet()) {
            if (entry.getValue().contains(puid)) {
                fans.add(entry.getKey());
            }
        }
        return fans;
    }

    private synchronized Set<String> shieldsOf(String puid) {
        return shields.computeIfAbsent(puid, p -> new HashSet<>());
    }

    /** Stat server: num16 the users puid follows, num17 its fans. */
    private Object getUserStatistic(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        JsonObject statistic = new JsonObject();
        statistic.addProperty("num16", followsOf(params.get("puid")).size());
        statistic.addProperty("num17", fansOf(params.get("puid")).size());
        JsonArray list = new JsonArray();
        list.add(statistic);
        JsonObject msg = new JsonObject();
        msg.add("list", list);
        JsonObject result = new JsonObject();
        result.add("msg", msg);
        return result;
    }

    /** The praises of otherPuid, or of puid when there is no other. */
    private Object getStatisticCount(Map<String, String> params) {
        String puid = params.containsKey("otherPuid") ? params.get("otherPuid") : params.get("puid");
        JsonObject praises = data.getAsJsonObject("praises");
        JsonObject count = new JsonObject();
        count.addProperty("totalPraiseCount", praises.has(puid) ? praises.get(puid).getAsLong() : 0);
        return signedIn(params, "data", count);
    }

    private Object isFollower(Map<String, String> params) {
        String me = params.get("_puid");
        if (me == null) {
            return error("未登录");
        }
        JsonObject state = new JsonObject();
        state.addProperty("follower", followsOf(me).contains(params.get("followedPuid")));
        state.addProperty("followed", followsOf(params.get("followedPuid")).contains(me));
        return signedIn(params, "data", state);
    }

    private synchronized Object follow(Map<String, String> params, boolean follow) {
        String me = params.get("_puid");
        String other = params.get("followedPuid");
        if (me == null) {
            return error("未登录");
        }
        if (me.equals(other)) {
            return error("不能关注自己");
        }
        if (!data.getAsJsonObject("profiles").has(other)) {
            return error("用户不存在");
        }
        if (follow) {
            followsOf(me).add(other);
        } else {
            followsOf(me).remove(other);
        }
        return signedIn(params, "data", follow ? "关注成功" : "已取消关注");
    }

    /** isfollower 1: the users puid follows; 0: its fans. One page of them (puid, uid, name), with the count of all. */
    private Object getFollowers(Map<String, String> params) {
        List<String> puids = "1".equals(params.get("isfollower"))
                ? new ArrayList<>(followsOf(params.get("puid"))) : fansOf(params.get("puid"));
        JsonArray list = new JsonArray();
        int pageSize = Integer.parseInt(params.get("pageSize"));
        int from = (Integer.parseInt(params.get("page")) - 1) * pageSize;
        for (int i = from; i < puids.size() && i < from + pageSize; i++) {
            JsonObject profile = data.getAsJsonObject("profiles").getAsJsonObject(puids.get(i));
            JsonObject person = new JsonObject();
            person.addProperty("puid", puids.get(i));
            person.add("uid", profile.get("uid"));
            person.add("name", profile.get("name"));
            list.add(person);
        }
        JsonObject page = new JsonObject();
        page.addProperty("allCount", puids.size());
        page.add("list", list);
        return signedIn(params, "data", page);
    }

    /** status 1 shields the users psuids (comma-separated) for the user puid, 0 shows them again. */
    private synchronized Object updateShielding(Map<String, String> params) {
        String me = params.get("_puid");
        if (me == null || !me.equals(params.get("puid"))) {
            return error("未登录");
        }
        for (String puid : params.get("psuids").split(",")) {
            if ("1".equals(params.get("status"))) {
                shieldsOf(me).add(puid);
            } else {
                shieldsOf(me).remove(puid);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.addProperty("msg", "1".equals(params.get("status")) ? "已屏蔽" : "已取消屏蔽");
        return result;
    }

    /** The notes of the users puids, newest first, a page after the cursor (index_updateTime, index_Id). */
    private Object getNewestNotes(Map<String, String> params) {
        JsonObject notes = data.getAsJsonObject("notes");
        List<JsonObject> all = new ArrayList<>();
        for (String puid : params.get("puids").split(",")) {
            if (notes.has(puid)) {
                notes.getAsJsonArray(puid).forEach(note -> all.add(note.getAsJsonObject()));
            }
        }
        all.sort((a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong()));
        String cursor = params.get("index_updateTime");
        long after = cursor == null || cursor.isEmpty() ? Long.MAX_VALUE : Long.parseLong(cursor);
        int pageSize = Integer.parseInt(params.get("pageSize"));
        JsonArray list = new JsonArray();
        long last = -1;
        int index = 0;
        for (JsonObject note : all) {
            long time = note.get("updateTime").getAsLong();
            if (time >= after || list.size() == pageSize) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("type", 2);
            item.add("note", note);
            list.add(item);
            last = time;
            index = all.indexOf(note);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        boolean more = index < all.size() - 1 && list.size() == pageSize;
        page.addProperty("index_updateTime", more ? last : -1);
        page.addProperty("index_Id", more ? index : 0);
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.addProperty("msg", "还没有公开的笔记");
        result.add("data", page);
        return result;
    }

    /** Saves a note of the signed-in user into the notebook cid; it is their newest note. */
    private Object createNote(Map<String, String> params) {
        String puid = params.get("_puid");
        String title = params.get("title");
        if (puid == null || title == null || title.trim().isEmpty()) {
            return error(puid == null ? "未登录" : "标题不能为空");
        }
        JsonObject notes = data.getAsJsonObject("notes");
        if (!notes.has(puid)) {
            notes.add(puid, new JsonArray());
        }
        JsonObject note = new JsonObject();
        note.addProperty("cid", puid + "-" + (notes.getAsJsonArray(puid).size() + 1));
        note.addProperty("notebook", params.get("cid"));
        note.addProperty("title", title.trim());
        note.addProperty("content", params.get("content"));
        note.addProperty("updateTime", System.currentTimeMillis());
        notes.getAsJsonArray(puid).add(note);
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.addProperty("data", note.get("cid").getAsString());
        return result;
    }

    private Object getTabCount(Map<String, String> params) {
        JsonObject subjects = data.getAsJsonObject("subjects");
        String puid = params.get("otherPuid");
        JsonObject counter = new JsonObject();
        JsonObject videos = data.getAsJsonObject("videos");
        counter.addProperty("zhiVideoCount", videos.has(puid) ? videos.getAsJsonArray(puid).size() : 0);
        counter.addProperty("subjectCount", subjects.has(puid) ? subjects.getAsJsonArray(puid).size() : 0);
        return counter;
    }

    private Object getSubjects(Map<String, String> params) {
        JsonObject subjects = data.getAsJsonObject("subjects");
        JsonArray all = subjects.has(params.get("puid")) ? subjects.getAsJsonArray(params.get("puid")) : new JsonArray();
        int pageSize = Integer.parseInt(params.get("pageSize"));
        int from = (Integer.parseInt(params.get("page")) - 1) * pageSize;
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            page.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("data", page);
        result.addProperty("totalCount", all.size());
        return result;
    }

    /** The unit classes of the user userid. */
    private Object getPersonByUserId(Map<String, String> params) {
        JsonObject classes = data.getAsJsonObject("classes");
        JsonObject result = new JsonObject();
        result.addProperty("status", params.get("_puid") != null);
        result.add("data", classes.has(params.get("userid")) ? classes.get(params.get("userid")) : new JsonArray());
        return result;
    }

    /** What myPuid may see of puid's units: all of them in detail, the shared ones by fid and name. */
    private Object getUserSchoolPrivacyConfig(Map<String, String> params) {
        JsonObject units = data.getAsJsonObject("units");
        Set<Integer> mine = new HashSet<>();
        if (units.has(params.get("myPuid"))) {
            units.getAsJsonArray(params.get("myPuid")).forEach(unit -> mine.add(unit.getAsJsonObject().get("fid").getAsInt()));
        }
        JsonArray fids = new JsonArray();
        JsonArray configs = new JsonArray();
        JsonArray details = new JsonArray();
        for (JsonElement element : units.has(params.get("puid")) ? units.getAsJsonArray(params.get("puid")) : new JsonArray()) {
            JsonObject unit = element.getAsJsonObject();
            JsonObject detail = new JsonObject();
            detail.add("fid", unit.get("fid"));
            detail.add("schoolname", unit.get("unitname"));
            details.add(detail);
            if (mine.contains(unit.get("fid").getAsInt())) {
                fids.add(unit.get("fid"));
                JsonObject config = new JsonObject();
                config.add("fid", unit.get("fid"));
                config.add("name", unit.get("unitname"));
                configs.add(config);
            }
        }
        JsonObject userUnit = new JsonObject();
        userUnit.add("fidList", fids);
        userUnit.add("configList", configs);
        userUnit.add("fidDetailList", details);
        return signedIn(params, "data", userUnit);
    }

    /** The face collection of units that collect faces: 1 not yet collected, 2 collected; 0 elsewhere. */
    private Object getFaceStatus(Map<String, String> params) {
        String puid = params.get("_puid");
        if (puid == null) {
            return error("未登录");
        }
        JsonObject faces = data.getAsJsonObject("faces");
        String fid = server.userFid(puid);
        JsonObject result = new JsonObject();
        result.addProperty("result", !faces.getAsJsonObject("units").has(fid) ? 0
                : faces.getAsJsonArray("collected").contains(new com.google.gson.JsonPrimitive(puid)) ? 2 : 1);
        result.addProperty("url", "https://passport.example/m/face/collect?fid=" + fid);
        return result;
    }

    private Object getUnits(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        JsonObject units = new JsonObject();
        units.add("fids", data.getAsJsonObject("units").get(params.get("_puid")));
        return units;
    }

    /** Binds the signed-in user to one more unit, named by unitname among the units of the data. */
    private synchronized Object bindUnit(Map<String, String> params) {
        String puid = params.get("_puid");
        String name = params.get("unitname") == null ? "" : params.get("unitname").trim();
        if (puid == null) {
            return error("未登录");
        }
        if (name.isEmpty()) {
            return error("请输入单位名称");
        }
        JsonObject units = data.getAsJsonObject("units");
        JsonArray mine = units.getAsJsonArray(puid);
        for (JsonElement unit : mine) {
            if (unit.getAsJsonObject().get("unitname").getAsString().equals(name)) {
                return error("已绑定该单位");
            }
        }
        for (Map.Entry<String, JsonElement> user : units.entrySet()) {
            for (JsonElement unit : user.getValue().getAsJsonArray()) {
                if (unit.getAsJsonObject().get("unitname").getAsString().equals(name)) {
                    mine.add(unit.deepCopy());
                    JsonObject result = new JsonObject();
                    result.addProperty("result", 1);
                    result.addProperty("msg", "绑定成功");
                    return result;
                }
            }
        }
        return error("单位不存在");
    }

    /** The user's home background; the photo server signs uid with enccode. */
    private Object getBanner(Map<String, String> params) {
        JsonObject result = new JsonObject();
        String url = banners.get(params.get("uid"));
        result.addProperty("status", url != null && md5(params.get("uid") + "YOUR_BANNER_SALT").equals(params.get("enccode")));
        result.addProperty("url", url);
        result.addProperty("msg", url == null ? "没有主页背景" : "");
        return result;
    }

    /** A new home background of the user uid, signed with enccode = MD5(uid + username). */
    private synchronized Object uploadBanner(Map<String, String> params) {
        JsonObject result = new JsonObject();
        String uid = params.get("uid");
        if (uid == null || !md5(uid + params.get("username")).equals(params.get("enccode"))) {
            result.addProperty("status", false);
            result.addProperty("msg", "签名错误");
            return result;
        }
        String url = "https://photo.example/banner/" + uid + "-" + (++uploads) + ".jpg";
        banners.put(uid, url);
        result.addProperty("status", true);
        result.addProperty("msg", "上传成功");
        result.addProperty("url", url);
        return result;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** result 1 with the value under key, for a signed-in user. */
    private Object signedIn(Map<String, String> params, String key, Object value) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add(key, new com.google.gson.Gson().toJsonTree(value));
        return result;
    }

    private static JsonObject flowerItem(String name, int count) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("count", count);
        return item;
    }

    /** The statistics of each of the users puids (comma-separated), in that order: praises, notes and fans. */
    private Object getUserTong(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        JsonObject praises = data.getAsJsonObject("praises");
        JsonObject notes = data.getAsJsonObject("notes");
        JsonArray list = new JsonArray();
        for (String puid : params.get("puids").split(",")) {
            JsonArray items = new JsonArray();
            items.add(flowerItem("获赞", praises.has(puid) ? praises.get(puid).getAsInt() : 0));
            items.add(flowerItem("笔记", notes.has(puid) ? notes.getAsJsonArray(puid).size() : 0));
            items.add(flowerItem("粉丝", fansOf(puid).size()));
            JsonObject count = new JsonObject();
            count.add("items", items);
            JsonObject flower = new JsonObject();
            flower.add("count", count);
            list.add(flower);
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("data", list);
        return result;
    }

    private Object getVersion(Map<String, String> params) {
        JsonObject versions = data.getAsJsonObject("versions");
        if (!versions.has(params.get("packageName"))) {
            return error("没有该应用的版本");
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.add("msg", versions.get(params.get("packageName")));
        return result;
    }

    private synchronized JsonObject remindsOf(String puid) {
        return reminds.computeIfAbsent(puid, p -> data.getAsJsonObject("reminds").deepCopy());
    }

    /** The setting's state under data: as it is (0/1), or wrapped as {remindState} for WeChat. */
    private Object getRemind(Map<String, String> params, String key, boolean wrapped) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        return remindResult(remindsOf(params.get("_puid")).get(key).getAsInt(), wrapped);
    }

    private Object setRemind(Map<String, String> params, String key, boolean wrapped) {
        if (params.get("_puid") == null) {
            return error("未登录");
        }
        String state = params.get("state");
        if (!"0".equals(state) && !"1".equals(state)) {
            return error("参数错误");
        }
        remindsOf(params.get("_puid")).addProperty(key, Integer.parseInt(state));
        return remindResult(Integer.parseInt(state), wrapped);
    }

    private static JsonObject remindResult(int state, boolean wrapped) {
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        if (wrapped) {
            JsonObject remind = new JsonObject();
            remind.addProperty("remindState", state);
            result.add("data", remind);
        } else {
            result.addProperty("data", state);
        }
        return result;
    }

    private static JsonElement error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("result", 0);
        result.addProperty("errorMsg", message);
        return result;
    }
}
