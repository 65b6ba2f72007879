package app.common.cache;

import app.core.common.base.AppContext;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Where files downloaded from a URL are cached: the app's cache folder, named by the URL's MD5 and its extension.
 */
public class FileCacheUtil {

    public static String getCachePath(String url) {
        File dir = new File(AppContext.getInstance().getContext().getCacheDir(), "files");
        dir.mkdirs();
        String name = md5(url);
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/') && url.length() - dot <= 5) {
            name += url.substring(dot);
        }
        return new File(dir, name).getPath();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
