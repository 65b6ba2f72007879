/* Stand-in for the report server (report.example): the signed-in user reports content (its type and id) with a
   reason; each user's reports are kept in StubServer.data as "reports", one report of a content a user. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class ReportRoutes {
    static void register(StubServer server) {
        JsonArray reports = new JsonArray();
        server.data.add("reports", reports);
        server.route("report.example", "/apis/report/addReport", params -> add(reports, params));
    }

    private static synchronized Object add(JsonArray reports, Map<String, String> params) {
        String puid = params.get("_puid");
        String reason = params.getOrDefault("reason", "").trim();
        String error = puid == null ? "未登录" : reason.isEmpty() ? "请填写举报理由" : null;
        for (JsonElement element : reports) {
            JsonObject report = element.getAsJsonObject();
            if (error == null && report.get("puid").getAsString().equals(puid)
                    && report.get("type").getAsString().equals(params.getOrDefault("type", ""))
                    && report.get("sourceIdstr").getAsString().equals(params.getOrDefault("sourceIdstr", ""))) {
                error = "已举报过";
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", error == null ? 1 : 0);
        if (error != null) {
            result.addProperty("errorMsg", error);
            return result;
        }
        JsonObject report = new JsonObject();
        report.addProperty("puid", puid);
        report.addProperty("type", params.getOrDefault("type", ""));
        report.addProperty("sourceIdstr", params.getOrDefault("sourceIdstr", ""));
        report.addProperty("sourceContent", params.getOrDefault("sourceContent", ""));
        report.addProperty("reason", reason);
        reports.add(report);
        result.addProperty("data", String.valueOf(reports.size()));
        return result;
    }
}
