/*
 * Builds the HTTP User-Agent string. It starts as the platform's http.agent property.
 * initUserAgent appends a device-info suffix and escapes every character outside printable ASCII.
 * The suffix carries the device model, language, package name, product code, version code, agent
 * code, a build-type tag and a profile id. The unescaped suffix is kept separately for
 * getDeviceInfo.
 */
package app.useragent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.elnoren.mobile.StudyBuildConfig;

import app.language.LanguageHelper;
import e.g.v.l2.antiaddiction.AppProfile;
import common.locale.LocaleUtils;
import app.base.util.StringUtils;
import lib.util.AppConstants;

public class UserAgent {

    public static String userAgent;
    public static String deviceInfo;

    static {
        userAgent = System.getProperty("http.agent", "");
        deviceInfo = "";
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 获取设备信息
     */
    public static String buildDeviceInfo(Context context) {
        // If the package lookup or the language read throws, the exception is printed and an empty
        // suffix is returned, so initUserAgent falls back to the bare http.agent value.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            String language = LanguageHelper.getLanguage(context).toString();
            language = StringUtils.isEmpty(language) ? LocaleUtils.getSystemLanguage() : language;
            return String.format(" (device:%s) %s %s/%s_%s_%s_android_phone_%s_%s (%s)_%s",
                    Build.MODEL, "Language/" + language, "" + packageInfo.packageName,
                    "SampleLearning", "" + AppConstants.productCode,
                    "5.2.1", "" + packageInfo.versionCode,
                    "" + StudyBuildConfig.STUDY_AGENT_CODE,
                    StudyBuildConfig.DEBUG || StudyBuildConfig.IS_BETA ?
                            "@Azeroth" : "@Kalimdor", "" + AppProfile.getInstance().getUniqueId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 初始化UA
     */
    public static void initUserAgent(Context context) {
        // The escape is applied to the combined string, so non-ASCII model names or language tags
        // in the suffix are escaped too.
        String deviceInfo = buildDeviceInfo(context);
        userAgent = escapeUnicode(System.getProperty("http.agent", "") + deviceInfo);
        UserAgent.deviceInfo = deviceInfo;
    }

    /**
     * 处理UA非法字符，转成Unicode编码传输
     */
    public static String escapeUnicode(String input) {
        StringBuilder b = new StringBuilder();
        int length = input.length();
        char ch;
        for (int i = 0; i < length; ++i) {
            ch = input.charAt(i);
            if (ch > 31 && ch < 127) {// ASCII Familiy
                b.append(ch);
            } else {
                b.append(String.format("\\u%04x", (int) ch));
            }
        }
        return b.toString();
    }
}
