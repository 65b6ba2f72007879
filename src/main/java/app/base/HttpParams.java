package app.base;

import java.util.LinkedHashMap;
import java.util.Map;

/** The query parameters of a request. */
public class HttpParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public Map<String, String> build() {
        return params;
    }
}
