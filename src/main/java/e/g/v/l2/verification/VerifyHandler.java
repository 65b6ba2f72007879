/*
 * Checks a response body for a verification demand and reacts on the main thread. With version 2
 * or higher and a verify_path, it opens that page through WebLauncher. Otherwise it starts
 * VerifyCodeActivity when an image path is present, or else shows the description as a toast. When
 * no demand is found, handleResult tells VerificationHelper that the callback passed. The
 * constructor registers the callback with VerificationHelper for the owner.
 */
package e.g.v.l2.verification;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.study.course.VerificationHelper;

import app.platform.mobile.l2.web.WebLauncher;
import app.base.util.StringUtils;
import app.common.util.ToastUtils;

import org.json.JSONObject;

/**
 * 验证码校验处理
 */


public class VerifyHandler {

    public Context appContext;

    public LifecycleOwner owner;

    public VerifyCallback callback;


    public VerifyHandler(Context context, LifecycleOwner owner, VerifyCallback callback) {
        this.appContext = context.getApplicationContext();
        this.owner = owner;
        this.callback = callback;
        // A null callback is neither registered here nor notified in handleResult.
        if (this.callback != null) {
            VerificationHelper.getInstance().register(this.owner, callback);
        }
    }

    private boolean parseVerifyResponse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string when "error" is absent, so only a non-empty error
            // counts as a demand.
            String error = jsonObject.optString("error");

            if (!StringUtils.isEmpty(error)) {
                String description = jsonObject.optString("error_description");
                String path = jsonObject.optString("unlock_form_path");
                String name = jsonObject.optString("unlock_form_ucodename");
                String imgUrl = jsonObject.optString("verify_png_path");
                // A missing version reads as 0 and takes the screen-based path.
                int version = jsonObject.optInt("version", 0);
                if (version >= 2) {
                    String verifyUrl = jsonObject.optString("verify_path");
                    if (!StringUtils.isEmpty(verifyUrl)) {
                        openVerifyUrl(verifyUrl);
                    } else {
                        showVerifyActivity(description, path, name, imgUrl);
                    }
                } else {
                    showVerifyActivity(description, path, name, imgUrl);
                }
                // Returns true whichever screen was chosen.
                return true;
            }
        } catch (Exception e) {
            // A body that is not JSON lands here and returns false, so it is treated as passing
            // verification.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Main-looper handler, so UI work posted from a network thread starts on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    private void openVerifyUrl(final String verifyUrl) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebLauncher.open(getContext(VerifyHandler.this), "", verifyUrl);
            }
        });
    }

    public boolean handleResult(String data) {
        if (parseVerifyResponse(data)) {
            //弹窗
            return true;
        } else {
            if (callback != null) {
                // Reached for any body without a demand, including non-JSON text.
                VerificationHelper.getInstance().notifyVerified(callback);
            }
            //通知验证成功
        }
        return false;
    }

    public static final int REQUEST_CODE_VERIFY = 0x1111;

    private void showVerifyActivity(final String description, final String svclocation, final String svcid, final String imgUrl) {

        // The Intent is built now and started later inside the posted Runnable, so its extras are
        // fixed at call time.
        final Intent intent = new Intent(appContext, VerifyCodeActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("path", svclocation);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("name", svcid);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without an image path no screen opens; only the description is shown.
                if (!StringUtils.isEmpty(imgUrl)) {
                    if (getContext(VerifyHandler.this) instanceof Activity) {
                        ((Activity) getContext(VerifyHandler.this)).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    } else {
                        // appContext comes from getApplicationContext, and starting an activity
                        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext(VerifyHandler.this).startActivity(intent);
                    }
                } else {
                    ToastUtils.show(getContext(VerifyHandler.this), description);
                }
            }
        });
    }

    public static Context getContext(VerifyHandler intercept) {
        return intercept.appContext;
    }

}
