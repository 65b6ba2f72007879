package app.base.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ActivityUtils {
    /** True when there is no activity, or it is finishing or destroyed. */
    public static boolean isFinishing(android.app.Activity activity) {
        return activity == null || activity.isFinishing();
    }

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
}
