package app.core.base.net;

import okhttp3.Interceptor;

/**
 * A client builder of its own (ApiClient's builder) that callers extend to add interceptors in their constructors.
 */
public class HttpClientBuilder extends ApiClient {
    public HttpClientBuilder() {
    }

    public HttpClientBuilder(HttpClientConfig config) {
    }

    public HttpClientBuilder addInterceptor(Interceptor interceptor) {
        interceptors(interceptor);
        return this;
    }
}
