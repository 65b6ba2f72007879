/*
 * Response interceptor that reads each body passing through the chain and looks for a verification
 * demand, reacting the way VerifyHandler does. It opens a verify_path page for version 2 or
 * higher, else VerifyCodeActivity when there is an image path, else a toast. Bodies without a
 * demand cause VerificationHelper.notifyVerified for the callback. The constructor registers the
 * callback with VerificationHelper against the owner, with no null check.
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

import app.core.base.net.ResponseInterceptor;
import app.platform.mobile.l2.web.WebLauncher;
import app.base.util.StringUtils;
import app.common.util.ToastUtils;

import app.core.base.net.ResponseChain;

import org.json.JSONObject;

/**
 * 验证码校验拦截器
 */


public class VerifyInterceptor extends ResponseInterceptor {

    public Context appContext;

    public LifecycleOwner owner;

    public VerifyCallback callback;


    public VerifyInterceptor(Context context, LifecycleOwner owner, VerifyCallback callback) {
        this.appContext = context.getApplicationContext();
        this.owner = owner;
        this.callback = callback;
        // Registered even when callback is null, unlike in VerifyHandler.
        VerificationHelper.getInstance().register(this.owner, callback);
    }

    @Override
    public void intercept(ResponseChain chain) {
        // The body text comes from the chain's response wrapper; intercept only reads it and calls
        // nothing else on the chain.
        String data = chain.getResponse().getBodyString();
        // Also false for non-JSON bodies, because parseVerifyResponse catches the exception, so
        // those bodies lead to notifyVerified as well; the callback passed there may be null.
        if (parseVerifyResponse(data)) {
            //弹窗
        } else {
            //通知验证成功
            VerificationHelper.getInstance().notifyVerified(this.callback);
        }
    }

    private boolean parseVerifyResponse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String error = jsonObject.optString("error");

            // A demand is signalled by a non-empty "error"; the other fields default to empty
            // strings when absent.
            if (!StringUtils.isEmpty(error)) {
                String description = jsonObject.optString("error_description");
                String path = jsonObject.optString("unlock_form_path");
                String name = jsonObject.optString("unlock_form_ucodename");
                String imgUrl = jsonObject.optString("verify_png_path");
                int version = jsonObject.optInt("version", 0);
                // Version defaults to 0. At 2 or above, a non-empty verify_path takes precedence
                // over the native screen.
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
                return true;
            }
        } catch (Exception e) {
            // Malformed JSON ends up here, and the method reports no demand.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posting through the main looper runs activity starts and toasts on the main thread rather
     * than on the thread running the interceptor.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    private void openVerifyUrl(final String verifyUrl) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebLauncher.open(getContext(VerifyInterceptor.this), "", verifyUrl);
            }
        });
    }

    public static final int REQUEST_CODE_VERIFY = 0x1111;

    private void showVerifyActivity(final String description, final String svclocation, final String svcid, final String imgUrl) {

        // Extras: description, path from unlock_form_path, imgUrl, and name from
        // unlock_form_ucodename.
        final Intent intent = new Intent(appContext, VerifyCodeActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("path", svclocation);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("name", svcid);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(imgUrl)) {
                    if (getContext(VerifyInterceptor.this) instanceof Activity) {
                        ((Activity) getContext(VerifyInterceptor.this)).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    } else {
                        // appContext is an application context, so starting the activity needs
                        // FLAG_ACTIVITY_NEW_TASK when it is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext(VerifyInterceptor.this).startActivity(intent);
                    }
                } else {
                    // With an empty image path, only a toast is shown.
                    ToastUtils.show(getContext(VerifyInterceptor.this), description);
                }
            }
        });
    }

    public static Context getContext(VerifyInterceptor intercept) {
        return intercept.appContext;
    }

}
