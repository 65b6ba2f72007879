package app.base.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.bumptech.glide.request.RequestOptions;

public class ActivityUtils {
    /** True when there is no activity, or it is finishing or destroyed. */
    public static boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /** Loads the image at url into the view, showing the placeholder until it arrives or when it fails. */
    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        if (isDestroyed(context)) {
            return;
        }
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        if (isDestroyed(context)) {
            return;
        }
        Glide.with(context).load(url).into(view);
    }

    /** A URL starting with "//" gets the https scheme. */
    public static String normalizeUrl(String url) {
        return url != null && url.startsWith("//") ? "https:" + url : url;
    }

    /** The query parameters every app request carries: the signed-in user. */
    public static String getCommonParams() {
        Account account = AccountManager.getInstance().getAccount();
        return account == null ? "" : "&puid=" + account.getPuid();
    }
}
