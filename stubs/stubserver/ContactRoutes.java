/* Stand-in for the contacts servers: the contacts book (contacts.service.example: units, departments, persons,
   their departments and the changes since a time), the units' privacy config (privacy.example), the person
   lookups (user.service.example) and the classes of the courses that the user studies (learn.service.example). Books
   are the signed-in user's: each unit they belong to, and "-1", their own book of friends. Seeded from contacts.json,
   kept in server.data under "contacts" so that tests can change it. Each class's chat is made on the IM stand-in
   under its course's name, with the class's members. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hyphenate.chat.EMGroupManager;

import java.io.IOException;
import java.util.Map;

public class ContactRoutes {
    private final JsonObject contacts;

    private ContactRoutes(JsonObject contacts) {
        this.contacts = contacts;
    }

    static void register(StubServer server) throws IOException {
        JsonObject contacts = StubServer.load("contacts.json");
        server.data.add("contacts", contacts);
        ContactRoutes routes = new ContactRoutes(contacts);
        for (JsonElement element : contacts.getAsJsonArray("classes")) {
            JsonObject clazz = element.getAsJsonObject();
            EMGroupManager.serverMade(clazz.get("chatid").getAsString(), clazz.getAsJsonObject("course").get("name").getAsString(), "", "",
                    new Gson().fromJson(clazz.get("members"), String[].class));
        }
        String book = "/apis/book/";
        server.route("contacts.service.example", book + "getUnits", routes::units);
        server.route("contacts.service.example", book + "getDepts", routes::depts);
        server.route("contacts.service.example", book + "getPersons", routes::persons);
        server.route("contacts.service.example", book + "getPersonsDepts", routes::personsDepts);
        server.route("contacts.service.example", book + "getChanges", routes::changes);
        server.route("privacy.example", "/apis/school/getSchoolPrivacyConfig", routes::openUnits);
        server.route("user.service.example", "/apis/user/getPersonInfo", routes::personInfo);
        server.route("user.service.example", "/apis/user/getPersonsByPost", routes::personsByIds);
        server.route("learn.service.example", "/apis/contacts/getMyCourses", routes::myCourses);
        server.route("contacts.service.example", book + "addFriend", routes::addFriend);
    }

    private JsonObject user(Map<String, String> params) {
        String puid = params.get("_puid");
        return puid == null ? null : contacts.getAsJsonObject("users").getAsJsonObject(puid);
    }

    /** The user's book of the fid ("-1": their friends), or null when it is not theirs. */
    private JsonObject book(JsonObject user, String fid) {
        if ("-1".equals(fid)) {
            return user.getAsJsonObject("friends");
        }
        for (JsonElement unit : user.getAsJsonArray("units")) {
            if (unit.getAsString().equals(fid)) {
                return contacts.getAsJsonObject("units").getAsJsonObject(fid);
            }
        }
        return null;
    }

    private JsonObject person(String id) {
        for (JsonElement element : contacts.getAsJsonArray("persons")) {
            JsonObject person = element.getAsJsonObject();
            if (person.get("uid").getAsString().equals(id) || person.get("puid").getAsString().equals(id)) {
                return person;
            }
        }
        return null;
    }

    /** The person as a member of the book: with the name of their department there. */
    private JsonObject member(JsonObject book, JsonObject link) {
        JsonObject person = person(link.get("uid").getAsString()).deepCopy();
        for (JsonElement dept : book.getAsJsonArray("depts")) {
            if (dept.getAsJsonObject().get("id").getAsInt() == link.get("deptid").getAsInt()) {
                person.add("dept", dept.getAsJsonObject().get("name"));
            }
        }
        return person;
    }

    private Object units(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return error();
        }
        JsonArray list = new JsonArray();
        for (JsonElement fid : user.getAsJsonArray("units")) {
            JsonObject unit = new JsonObject();
            unit.add("fid", fid);
            unit.add("name", contacts.getAsJsonObject("units").getAsJsonObject(fid.getAsString()).get("name"));
            list.add(unit);
        }
        JsonObject result = ok();
        result.add("msg", list);
        return result;
    }

    /**
     * One page (cpage, pageSize) of the book's departments, each with the book's fid, and the book's code. The
     * user's own book ("custom") sends no departments when the code sent (mcode) is current: they did not change.
     */
    private Object depts(Map<String, String> params) {
        JsonObject user = user(params);
        JsonObject book = user == null ? null : book(user, params.get("fid"));
        if (book == null) {
            return error();
        }
        String mcode = Integer.toHexString(book.getAsJsonArray("depts").toString().hashCode());
        boolean unchanged = "custom".equals(params.get("type")) && mcode.equals(params.get("mcode"));
        JsonArray all = unchanged ? new JsonArray() : book.getAsJsonArray("depts");
        int page = Integer.parseInt(params.get("cpage"));
        int size = Integer.parseInt(params.get("pageSize"));
        JsonArray depts = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject dept = all.get(i).getAsJsonObject().deepCopy();
            dept.addProperty("fid", params.get("fid"));
            depts.add(dept);
        }
        JsonObject data = new JsonObject();
        data.add("depts", depts);
        JsonObject ph = new JsonObject();
        ph.addProperty("pageNum", Math.max(1, (all.size() + size - 1) / size));
        data.add("ph", ph);
        JsonObject unit = new JsonObject();
        unit.add("name", book.has("name") ? book.get("name") : null);
        data.add("unit", unit);
        data.addProperty("mcode", mcode);
        JsonObject result = ok();
        result.add("data", data);
        return result;
    }

    /** One page of the book's persons, from the offset lastValue (empty: the first page). */
    private Object persons(Map<String, String> params) {
        JsonObject user = user(params);
        JsonObject book = user == null ? null : book(user, params.get("fid"));
        if (book == null) {
            return error();
        }
        JsonArray members = book.getAsJsonArray("members");
        int from = params.get("lastValue").isEmpty() ? 0 : Integer.parseInt(params.get("lastValue"));
        int to = Math.min(members.size(), from + Integer.parseInt(params.get("pageSize")));
        JsonArray list = new JsonArray();
        long lastGetTime = 0;
        for (int i = from; i < to; i++) {
            JsonObject person = member(book, members.get(i).getAsJsonObject());
            lastGetTime = Math.max(lastGetTime, person.get("updated").getAsLong());
            list.add(person);
        }
        JsonObject msg = new JsonObject();
        msg.add("allUserList", list);
        JsonObject offset = new JsonObject();
        offset.addProperty("lastValue", to);
        offset.addProperty("lastAuxValue", String.valueOf(to));
        offset.addProperty("lastPage", to >= members.size() ? 1 : 0);
        JsonObject result = ok();
        result.add("msg", msg);
        result.addProperty("lastGetTime", lastGetTime);
        result.add("pagesOffset", offset);
        return result;
    }

    /** The departments of the book's persons (uid, fid, deptid), one page from the offset lastValue. */
    private Object personsDepts(Map<String, String> params) {
        JsonObject user = user(params);
        JsonObject book = user == null ? null : book(user, params.get("fid"));
        if (book == null) {
            return error();
        }
        JsonArray members = book.getAsJsonArray("members");
        int from = Integer.parseInt(params.get("lastValue"));
        int to = Math.min(members.size(), from + Integer.parseInt(params.get("pageSize")));
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject link = members.get(i).getAsJsonObject().deepCopy();
            link.addProperty("fid", params.get("fid"));
            list.add(link);
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastPage", to >= members.size() ? 1 : 0);
        data.addProperty("lastValue", to);
        data.addProperty("lastAuxValue", String.valueOf(to));
        data.add("list", list);
        JsonObject result = ok();
        result.add("data", data);
        return result;
    }

    /** The book's persons changed after the time lastValue, as type "1" records; lastValue then the latest time. */
    private Object changes(Map<String, String> params) {
        JsonObject user = user(params);
        JsonObject book = user == null ? null : book(user, params.get("fid"));
        if (book == null) {
            return error();
        }
        long since = Long.parseLong(params.get("lastValue"));
        long latest = since;
        JsonArray list = new JsonArray();
        for (JsonElement element : book.getAsJsonArray("members")) {
            JsonObject link = element.getAsJsonObject();
            JsonObject person = member(book, link);
            long updated = person.get("updated").getAsLong();
            if (updated > since) {
                JsonObject change = new JsonObject();
                change.addProperty("type", "1");
                change.add("uid", link.get("uid"));
                change.addProperty("fid", params.get("fid"));
                change.add("deptid", link.get("deptid"));
                change.add("user", person);
                list.add(change);
                latest = Math.max(latest, updated);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastPage", 1);
        data.addProperty("lastValue", latest);
        data.addProperty("lastAuxValue", String.valueOf(latest));
        data.add("list", list);
        JsonObject result = ok();
        result.add("data", data);
        return result;
    }

    /** The user's units whose contacts are open. */
    private Object openUnits(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return error();
        }
        JsonArray list = new JsonArray();
        for (JsonElement fid : user.getAsJsonArray("units")) {
            if (contacts.getAsJsonObject("units").getAsJsonObject(fid.getAsString()).get("open").getAsBoolean()) {
                JsonObject unit = new JsonObject();
                unit.add("fid", fid);
                list.add(unit);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject result = ok();
        result.add("data", data);
        return result;
    }

    /** A person by uid (touid or uid) or by puid. */
    private Object personInfo(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return error();
        }
        String id = notEmpty(params.get("puid")) ? params.get("puid") : notEmpty(params.get("touid")) ? params.get("touid") : params.get("uid");
        JsonObject person = id == null ? null : person(id);
        if (person == null) {
            return error();
        }
        JsonObject result = ok();
        result.add("msg", person);
        return result;
    }

    /** The persons of the uids in select ("a,b,"). */
    private Object personsByIds(Map<String, String> params) {
        if (params.get("_puid") == null || params.get("select") == null) {
            return error();
        }
        JsonArray list = new JsonArray();
        for (String uid : params.get("select").split(",")) {
            JsonObject person = uid.isEmpty() ? null : person(uid);
            if (person != null) {
                list.add(person);
            }
        }
        JsonObject result = ok();
        result.add("data", list);
        return result;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        return result;
    }

    /** The classes that the user is a member of. */
    private Object myCourses(Map<String, String> params) {
        if (params.get("_puid") == null) {
            return error();
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : contacts.getAsJsonArray("classes")) {
            if (element.getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(params.get("_puid")))) {
                list.add(element);
            }
        }
        JsonObject result = ok();
        result.add("data", list);
        return result;
    }

    private static JsonObject error() {
        JsonObject result = new JsonObject();
        result.addProperty("result", 0);
        result.addProperty("errorMsg", "not found");
        return result;
    }

    /** Puts the person (puid) among the user's friends, with the message they were asked with. */
    private Object addFriend(Map<String, String> params) {
        JsonObject user = user(params);
        JsonObject person = person(params.getOrDefault("friendPuid", ""));
        if (user == null || person == null || person.get("puid").getAsString().equals(params.get("_puid"))) {
            return error();
        }
        JsonObject friends = user.getAsJsonObject("friends");
        for (JsonElement member : friends.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("uid").getAsString().equals(person.get("uid").getAsString())) {
                JsonObject reply = error();
                reply.addProperty("errorMsg", "你们已经是好友了");
                return reply;
            }
        }
        JsonObject member = new JsonObject();
        member.add("uid", person.get("uid"));
        member.addProperty("deptid", friends.getAsJsonArray("depts").size() > 0
                ? friends.getAsJsonArray("depts").get(0).getAsJsonObject().get("id").getAsInt() : 0);
        member.addProperty("message", params.getOrDefault("message", ""));
        friends.getAsJsonArray("members").add(member);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.addProperty("msg", "已添加为好友");
        return reply;
    }
}
