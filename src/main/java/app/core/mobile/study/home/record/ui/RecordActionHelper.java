package app.core.mobile.study.home.record.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import org.json.JSONObject;

import app.base.util.StringUtils;
import app.course.chat.CourseChatLauncher;
import common.json.JsonUtils;
import app.platform.mobile.l2.web.WebLauncher;

/**
 * Opens records and feed resources; a resource whose content names a url opens as a web page, a course's class
 * (cataid 100000002) opens its class chat.
 */
public class RecordActionHelper {
    private final Context context;

    private RecordActionHelper(Context context) {
        this.context = context;
    }

    public static RecordActionHelper from(Context context) {
        return new RecordActionHelper(context);
    }

    /** A record with a category and a key can be deleted. */
    public static boolean canDelete(String cataid, String key) {
        return StringUtils.isNotEmpty(cataid) && StringUtils.isNotEmpty(key);
    }

    public void openRecord(Activity activity, Fragment fragment, ResourceLog log) {
        openResource(activity, fragment, log.getResource());
    }

    public void openResource(Activity activity, Fragment fragment, Resource resource) {
        if ("100000002".equals(resource.getCataid())) {
            Clazz clazz = JsonUtils.fromJson(resource.getContent(), Clazz.class);
            if (activity != null && clazz != null && StringUtils.isNotEmpty(clazz.chatid)) {
                CourseChatLauncher.getInstance().openClassChat(activity, clazz, true);
            }
            return;
        }
        JSONObject content = new JSONObject();
        try {
            content = new JSONObject(resource.getContent());
        } catch (Exception e) {
            // not JSON: nothing to open
        }
        String url = content.optString("url");
        if (activity != null && StringUtils.isNotEmpty(url)) {
            WebLauncher.open(activity, content.optString("name"), url);
        }
    }
}
