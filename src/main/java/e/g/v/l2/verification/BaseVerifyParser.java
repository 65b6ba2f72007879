/*
 * Response converter that first lets a VerifyHandler inspect the raw body for a verification
 * demand, then hands the same text to the subclass's parse. Every constructor ends in the
 * three-argument one, which builds the handler from the application context.
 */
package e.g.v.l2.verification;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.core.common.base.AppContext;
import app.core.base.net.converter.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 解析前先检查响应是否要求验证码
 */


public abstract class BaseVerifyParser<T> extends ResponseConverter<T> {

    public VerifyHandler verifyHandler;

    public BaseVerifyParser(AppCompatActivity activity, VerifyCallback callback) {
        this(activity, activity, callback);
    }

    public BaseVerifyParser(LifecycleOwner owner, VerifyCallback callback) {
        // The owner-only form takes its context from AppContext.
        this(AppContext.getInstance().getContext(), owner, callback);
    }

    public BaseVerifyParser(Context context, LifecycleOwner owner, VerifyCallback callback) {
        verifyHandler = new VerifyHandler(context.getApplicationContext(), owner, callback);
    }

    public BaseVerifyParser(Fragment fragment, VerifyCallback callback) {
        // The fragment must be attached, since getContext returns null otherwise and the
        // three-argument constructor dereferences it.
        this(fragment.getContext(), fragment, callback);
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        String data = body.string();
        try {
            // Handler errors are printed and swallowed, and parse runs even when a verification
            // screen was triggered.
            verifyHandler.handleResult(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parse(data);
    }

    /**
     * 以string的数据解析为数据对象
     */
    public abstract T parse(String data) throws IOException;
}
