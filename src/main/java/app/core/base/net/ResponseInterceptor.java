package app.core.base.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An OkHttp interceptor that lets subclasses read each response body as text; the caller still gets the whole body.
 */
public abstract class ResponseInterceptor implements Interceptor {
    public abstract void intercept(ResponseChain chain);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        MediaType type = body.contentType();
        String text = body.string();
        intercept(new ResponseChain(new ResponseChain.HttpResponse(text)));
        return response.newBuilder().body(ResponseBody.create(type, text)).build();
    }
}
