/* Stand-in for the OCR service (ocr.example): the picture sent (the multipart field "file") is turned upright by
   the "rotate" degrees given and read by Debian's tesseract (package tesseract-ocr, English). */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

public class OcrRoutes {
    static void register(StubServer server) {
        server.route("ocr.example", "/apis/ocr/recognize", OcrRoutes::recognize);
    }

    private static Object recognize(Map<String, String> params) throws Exception {
        JsonObject result = new JsonObject();
        BufferedImage picture = params.get("file") == null ? null
                : ImageIO.read(new ByteArrayInputStream(params.get("file").getBytes(StandardCharsets.ISO_8859_1)));
        String error = params.get("_puid") == null ? "未登录" : picture == null ? "不是图片" : null;
        result.addProperty("result", error == null ? 1 : 0);
        if (error != null) {
            result.addProperty("errorMsg", error);
            return result;
        }
        int rotate = Integer.parseInt(params.getOrDefault("rotate", "0"));
        boolean quarter = rotate % 180 != 0;
        BufferedImage upright = new BufferedImage(quarter ? picture.getHeight() : picture.getWidth(),
                quarter ? picture.getWidth() : picture.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = upright.createGraphics();
        g.translate(upright.getWidth() / 2.0, upright.getHeight() / 2.0);
        g.rotate(Math.toRadians(rotate));
        g.drawImage(picture, -picture.getWidth() / 2, -picture.getHeight() / 2, null);
        g.dispose();
        File file = File.createTempFile("ocr", ".png");
        try {
            ImageIO.write(upright, "png", file);
            ProcessBuilder command = new ProcessBuilder("tesseract", file.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            command.environment().put("OMP_THREAD_LIMIT", "1"); // its threads only spin on a busy machine
            Process tesseract = command.start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = tesseract.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            tesseract.waitFor();
            result.addProperty("data", new String(text.toByteArray(), StandardCharsets.UTF_8).trim());
        } finally {
            file.delete();
        }
        return result;
    }
}
