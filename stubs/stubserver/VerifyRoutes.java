/* Stand-in for the servers' anti-crawler gate on verify.example and the course endpoints (PlayerRoutes): a signed-in
   user may make `limit` requests in `windowMs` (verify.json), all gated endpoints counted together; past that the
   server answers with a verification demand (error, `version`,
   verify_path for version 2, and the code form: a code picture and the unlock form) that the app's
   VerifyInterceptor/VerifyHandler recognise, until the window has passed or the user sends the code of the
   picture. The settings, with each user's code under "codes", are StubServer.data's "verify". */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class VerifyRoutes {
    private final JsonObject config;
    private final JsonObject codes = new JsonObject();
    private final Map<String, List<Long>> requests = new HashMap<>();
    private final Random random = new Random();

    private VerifyRoutes(StubServer server) throws IOException {
        config = StubServer.load("verify.json");
        config.add("codes", codes);
        server.data.add("verify", config);
    }

    static VerifyRoutes register(StubServer server) throws IOException {
        VerifyRoutes routes = new VerifyRoutes(server);
        server.route("verify.example", "/api/data", routes.gated(routes::data));
        server.route("verify.example", "/code.png", routes::codeImage);
        server.route("verify.example", "/unlock", routes::unlock);
        return routes;
    }

    /** The handler behind the gate: a signed-in user's request past the limit gets the verification demand. */
    StubServer.Handler gated(StubServer.Handler handler) {
        return params -> {
            JsonObject demand = demand(params.get("_puid"));
            return demand != null ? demand : handler.handle(params);
        };
    }

    private synchronized Object data(Map<String, String> params) {
        JsonObject result = new JsonObject();
        if (params.get("_puid") == null) {
            result.addProperty("result", 0);
            return result;
        }
        result.addProperty("result", 1);
        result.addProperty("requests", requests.get(params.get("_puid")).size());
        return result;
    }

    /** Counts the user's request in the window and answers null, or the demand once the limit is reached. */
    private synchronized JsonObject demand(String puid) {
        if (puid == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        List<Long> times = requests.computeIfAbsent(puid, k -> new ArrayList<>());
        times.removeIf(time -> now - time > config.get("windowMs").getAsLong());
        if (times.size() >= config.get("limit").getAsInt()) {
            codes.addProperty(puid, String.format("%04d", random.nextInt(10000)));
            JsonObject result = new JsonObject();
            result.addProperty("error", "verify_needed");
            result.addProperty("error_description", "请求过于频繁，请先验证");
            result.addProperty("version", config.get("version").getAsInt());
            result.addProperty("verify_path", config.get("verifyPage").getAsString() + "?puid=" + puid);
            result.addProperty("verify_png_path", "https://verify.example/code.png");
            result.addProperty("unlock_form_path", "https://verify.example/unlock");
            result.addProperty("unlock_form_ucodename", "ucode");
            return result;
        }
        times.add(now);
        return null;
    }

    /** The user's code drawn as a PNG. */
    private synchronized Object codeImage(Map<String, String> params) throws IOException {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        g.drawString(codes.has(params.getOrDefault("_puid", "")) ? codes.get(params.get("_puid")).getAsString() : "", 12, 36);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The right code lifts the gate for the user. */
    private synchronized Object unlock(Map<String, String> params) {
        String puid = params.getOrDefault("_puid", "");
        JsonObject result = new JsonObject();
        boolean right = codes.has(puid) && codes.get(puid).getAsString().equals(params.get("ucode"));
        result.addProperty("result", right ? 1 : 0);
        if (right) {
            codes.remove(puid);
            requests.remove(puid);
        } else {
            result.addProperty("errorMsg", "验证码错误");
        }
        return result;
    }
}
