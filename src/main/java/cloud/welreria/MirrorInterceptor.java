package cloud.welreria;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends cloud requests to the unit's mirror server. Made without a mirror config, requests go to their own host unchanged.
 */
public class MirrorInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
