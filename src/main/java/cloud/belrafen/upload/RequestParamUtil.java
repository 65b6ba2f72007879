package cloud.belrafen.upload;

import java.util.Map;

public class RequestParamUtil {

    /** Puts the param unless its value is null. */
    public static void addParam(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
