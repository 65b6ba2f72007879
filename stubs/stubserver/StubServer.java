/* Stand-in for the app's servers (the *.example hosts): one small HTTP server on 127.0.0.1 with in-memory
   data seeded from data.json beside this file. Requests reach it through the ApiClient setting
   (ApiClient.SERVER_PROPERTY), which keeps the original host in the X-Original-Host header. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.base.net.ApiClient;

public class StubServer {
    public interface Handler {
        Object handle(Map<String, String> params) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private final ThreadLocal<String> sessionCookie = new ThreadLocal<>();
    /** The data the endpoints work on; tests may read it. */
    public final JsonObject data;
    /** The User-Agent header of the latest request. */
    public volatile String userAgent;

    private StubServer() throws IOException {
        data = load("data.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        route("passport.example", "/api/login", this::login);
        route("passport.example", "/api/login/config", params -> data.get("loginConfig"));
        RecentRoutes.register(this);
        HomeApiRoutes.register(this);
        HomeRoutes.register(this);
        ChannelRoutes.register(this);
        ContactRoutes.register(this);
        MineRoutes.register(this);
        CloudRoutes.register(this);
        ExamRoutes.register(this);
        VerifyRoutes verify = VerifyRoutes.register(this);
        RightsRoutes.register(this);
        LiveRoutes.register(this);
        PlayerRoutes.register(this, verify);
        GroupRoutes.register(this);
        ChatRoutes.register(this);
        LessonRoutes.register(this);
        ReportRoutes.register(this);
        NoticeRoutes.register(this);
        OcrRoutes.register(this);
    }

    /** Reads a data file of this folder. */
    public static JsonObject load(String name) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs", "stubserver", name)), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, JsonObject.class);
    }

    /** Starts a server on a free port of 127.0.0.1 and points the app's HTTP client at it. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.start();
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + stub.server.getAddress().getPort());
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** The name of a user of data.json, or null. */
    public String userName(String puid) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject user = element.getAsJsonObject().getAsJsonObject("user");
            if (user.get("puid").getAsString().equals(puid)) {
                return user.get("name").getAsString();
            }
        }
        return null;
    }

    /** The unit (fid) of a user of data.json, or null. */
    public String userFid(String puid) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject user = element.getAsJsonObject().getAsJsonObject("user");
            if (user.get("puid").getAsString().equals(puid)) {
                return user.get("fid").getAsString();
            }
        }
        return null;
    }

    private Object login(Map<String, String> params) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("account").getAsString().equals(params.get("uname"))
                    && account.get("password").getAsString().equals(params.get("password"))) {
                JsonObject result = new JsonObject();
                result.addProperty("result", true);
                result.addProperty("account", params.get("uname"));
                result.add("user", account.get("user"));
                sessionCookie.set("puid=" + account.getAsJsonObject("user").get("puid").getAsString() + "; Path=/");
                return result;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", false);
        result.addProperty("errorMsg", "用户名或密码错误");
        return result;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("X-Original-Host");
        userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        Handler handler = routes.get(host + exchange.getRequestURI().getPath());
        byte[] body;
        int status = 200;
        try {
            if (handler == null) {
                status = 404;
                body = ("no route " + host + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> params = new HashMap<>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                byte[] raw = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(new String(raw, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), params);
                } else {
                    parse(new String(raw, StandardCharsets.UTF_8), params);
                }
                String cookies = exchange.getRequestHeaders().getFirst("Cookie");
                if (cookies != null) {
                    for (String cookie : cookies.split("; ")) {
                        if (cookie.startsWith("puid=")) {
                            params.put("_puid", cookie.substring("puid=".length()));
                        }
                    }
                }
                Object result = handler.handle(params);
                if (sessionCookie.get() != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", sessionCookie.get());
                    sessionCookie.remove();
                }
                if (result instanceof URI) {
                    status = 302;
                    exchange.getResponseHeaders().set("Location", result.toString());
                }
                body = result instanceof byte[] ? (byte[]) result
                        : (result instanceof String || result instanceof URI ? result.toString() : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty() || query.startsWith("{") || query.startsWith("[")) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Form fields of a multipart body; a file part keeps its bytes as ISO-8859-1 text, its name under "<field>.filename". */
    private static void parseMultipart(String body, String boundary, Map<String, String> params) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(split + 4, part.length() - 2);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (file.find()) {
                params.put(name.group(1) + ".filename", utf8(file.group(1)));
                params.put(name.group(1), value);
            } else {
                params.put(name.group(1), utf8(value));
            }
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
