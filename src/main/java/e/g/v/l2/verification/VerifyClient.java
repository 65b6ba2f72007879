/*
 * HTTP client builder that adds a VerifyInterceptor bound to a context, lifecycle owner and
 * callback, so responses through the built client are checked for verification demands. The config
 * constructor only passes the config to the superclass and adds no interceptor.
 */
package e.g.v.l2.verification;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.core.base.net.HttpClientBuilder;
import app.core.base.net.HttpClientConfig;

/**
 * app的验证码校验httpClientBuilder构造类
 */


public class VerifyClient extends HttpClientBuilder {

    public VerifyClient(AppCompatActivity activity, VerifyCallback callback) {
        this(activity, activity, callback);
    }

    public VerifyClient(Context context, LifecycleOwner owner, VerifyCallback callback) {
        addInterceptor(new VerifyInterceptor(context.getApplicationContext(), owner, callback));
    }

    public VerifyClient(Fragment fragment, VerifyCallback callback) {
        // The fragment must be attached, or getContext returns null and getApplicationContext
        // fails.
        this(fragment.getContext(), fragment, callback);
    }

    public VerifyClient(HttpClientConfig config) {
        super(config);
    }
}
