package app.core.mobile.mirror;

import java.util.HashMap;
import java.util.Map;

import app.base.util.StringUtils;
import app.core.config.UrlConfig;

/**
 * Base URLs of the cloud disk: a mirrored unit (isMirror 1) is served from its mirror's base URL (the
 * mirrorConfig), every other unit from UrlConfig.baseUrl.
 */
public class MirrorUrlHelper {
    private static final Map<String, String> MIRRORS = new HashMap<>();

    public static String getBaseUrl(String fid, int isMirror, String mirrorConfig) {
        if (isMirror == 1 && StringUtils.isNotEmpty(mirrorConfig)) {
            MIRRORS.put(fid, mirrorConfig);
            return mirrorConfig;
        }
        return UrlConfig.baseUrl;
    }

    /** The mirror base URL last used for the unit, or "" when it has none. */
    public static String getMirrorConfig(String fid) {
        String config = MIRRORS.get(fid);
        return config == null ? "" : config;
    }
}
