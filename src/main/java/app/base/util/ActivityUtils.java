package app.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /** Writes the bitmap to path (its folder made if needed) in the format and quality given; false when it fails. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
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

    /** The message to show for a failed request. */
    public static String getErrorMessage(Context context, Exception e) {
        return e instanceof java.io.IOException ? "网络请求失败" : "数据解析失败";
    }
}
