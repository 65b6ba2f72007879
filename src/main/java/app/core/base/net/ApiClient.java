/*
 * Builds Retrofit services on one lazily created OkHttpClient shared by every service, so the
 * session cookies it stores and the User-Agent it adds hold for all requests. A caller chains
 * builder(), baseUrl() and an optional converter, interceptors and timeouts, then calls create()
 * or retrofit(). When extra interceptors or timeouts are set, a derived client is built from the
 * shared one and keeps its cookie jar and interceptor. The call adapter turns service methods that
 * return LiveData into a request that starts when the LiveData first becomes active.
 */
package app.core.base.net;

import android.arch.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.base.net.converter.ResponseConverter;
import app.useragent.UserAgent;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The shared HTTP client of the app (its requests carry the app's User-Agent), and a builder of Retrofit services on it. Service methods may return
 * retrofit2.Call or LiveData&lt;ApiResult&lt;T&gt;&gt;; bodies are read as JSON, as plain text for String, or by the
 * builder's ResponseConverter.
 */
public class ApiClient {
    /**
     * Setting: a base URL such as http://127.0.0.1:8080. When it is set, every request for the app's own
     * hosts (*.example) is sent there, with the original host in the X-Original-Host header.
     */
    public static final String SERVER_PROPERTY = "elnoren.server";

    public enum Method {
        GET, POST
    }

    /**
     * Created on the first getHttpClient call and kept for the life of the process.
     */
    private static OkHttpClient httpClient;
    /** The session cookies that the servers set (at sign-in), sent back with every request they match. */
    private static final List<Cookie> COOKIES = new ArrayList<>();

    private String baseUrl;
    private ResponseConverter<?> converter;
    private final List<Interceptor> interceptors = new ArrayList<>();
    private int connectTimeout;
    private int readTimeout;

    /**
     * Synchronized so concurrent first calls build the client only once; every later call returns
     * the same instance.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                // The User-Agent header is set on every request, replacing any the caller gave,
                // before the host check.
                Request request = chain.request().newBuilder().header("User-Agent", UserAgent.getUserAgent()).build();
                HttpUrl url = request.url();
                // The property is read on each request, so setting or clearing it takes effect
                // without rebuilding the client.
                String server = System.getProperty(SERVER_PROPERTY);
                // A request passes through unchanged when the setting is unset or empty or the
                // host does not end in .example, so other hosts are never redirected.
                if (server == null || server.isEmpty() || !url.host().endsWith(".example")) {
                    return chain.proceed(request);
                }
                HttpUrl target = HttpUrl.get(server);
                // Only scheme, host and port are swapped; path, query, method and body stay. A
                // request over https to host api.example with path /a keeps /a but goes over http
                // to host h on port 8080 when the setting names those, carrying X-Original-Host
                // api.example.
                HttpUrl redirected = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(request.newBuilder().url(redirected).header("X-Original-Host", url.host()).build());
            }).cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // The list is shared across all connections and threads, so saving and loading
                    // both lock it.
                    synchronized (COOKIES) {
                        for (Cookie cookie : cookies) {
                            // A new cookie replaces any stored one with the same name and domain,
                            // whatever its path; walking backwards lets entries be removed during
                            // the loop without skipping any. Of two same-named cookies in one
                            // response, the later one stays.
                            for (int i = COOKIES.size() - 1; i >= 0; i--) {
                                if (COOKIES.get(i).name().equals(cookie.name()) && COOKIES.get(i).domain().equals(cookie.domain())) {
                                    COOKIES.remove(i);
                                }
                            }
                            COOKIES.add(cookie);
                        }
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    // Matches are copied out under the lock, so the list OkHttp gets cannot change
                    // under later saves; matching follows OkHttp's domain, path and secure rules.
                    List<Cookie> matching = new ArrayList<>();
                    synchronized (COOKIES) {
                        for (Cookie cookie : COOKIES) {
                            if (cookie.matches(url)) {
                                matching.add(cookie);
                            }
                        }
                    }
                    return matching;
                }
            }).build();
        }
        return httpClient;
    }

    /**
     * A fresh builder with no base URL, converter, interceptors or timeouts; baseUrl must be set
     * before retrofit() or create().
     */
    public static ApiClient builder() {
        return new ApiClient();
    }

    /** A service builder on the base URL with the default converters. */
    public static Retrofit withBaseUrl(String baseUrl) {
        // Builds a new Retrofit on each call, on the shared client with no extra interceptors or
        // timeouts.
        return builder().baseUrl(baseUrl).retrofit();
    }

    public ApiClient baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public ApiClient converter(ResponseConverter<?> converter) {
        this.converter = converter;
        return this;
    }

    /**
     * Adds to any interceptors given before rather than replacing them.
     */
    public ApiClient interceptors(Interceptor... interceptors) {
        for (Interceptor interceptor : interceptors) {
            this.interceptors.add(interceptor);
        }
        return this;
    }

    /** Connect timeout in seconds (Integer.MAX_VALUE, "no limit", is capped to the most OkHttp takes). */
    public ApiClient connectTimeout(int seconds) {
        this.connectTimeout = seconds;
        return this;
    }

    /** Read timeout in seconds. */
    public ApiClient readTimeout(int seconds) {
        this.readTimeout = seconds;
        return this;
    }

    /** OkHttp takes at most Integer.MAX_VALUE ms; callers pass Integer.MAX_VALUE for "no timeout", which is 0 there. */
    private static long okHttpTimeout(int seconds) {
        // Integer.MAX_VALUE / 1000 is 2147483: 30 passes through as 30 seconds, while
        // Integer.MAX_VALUE gives 0, which OkHttp treats as no timeout, so the conversion to
        // milliseconds cannot pass its limit.
        return seconds > Integer.MAX_VALUE / 1000 ? 0 : seconds;
    }

    public <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    public Retrofit retrofit() {
        OkHttpClient client = getHttpClient();
        // The shared client is used as is when nothing is customized; otherwise newBuilder derives
        // one that keeps the shared cookie jar and interceptor. A timeout of 0 or less leaves the
        // shared client's value.
        if (!interceptors.isEmpty() || connectTimeout > 0 || readTimeout > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            // Inserting at index 0 puts the caller's interceptors first, so they see each request
            // before the User-Agent is set and any redirect is made.
            builder.interceptors().addAll(0, interceptors);
            if (connectTimeout > 0) {
                builder.connectTimeout(okHttpTimeout(connectTimeout), TimeUnit.SECONDS);
            }
            if (readTimeout > 0) {
                builder.readTimeout(okHttpTimeout(readTimeout), TimeUnit.SECONDS);
            }
            client = builder.build();
        }
        // The LiveData adapter is the only one added; Retrofit's built-in adapter still serves
        // methods returning Call.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addCallAdapterFactory(new LiveDataCallAdapterFactory());
        // Retrofit takes the first factory that yields a converter, and this one yields one for
        // every type, so when a converter is set all response bodies of these services go through
        // it; request bodies still use scalars or Gson.
        if (converter != null) {
            ResponseConverter<?> bodyConverter = converter;
            builder.addConverterFactory(new Converter.Factory() {
                @Override
                public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                    return bodyConverter::convert;
                }
            });
        }
        // Scalars comes before Gson so String, primitive and boxed bodies are read as plain text;
        // Gson takes every other type as JSON.
        return builder.addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /** Adapts service methods that return LiveData&lt;ApiResult&lt;T&gt;&gt;: loading, then success or error. */
    private static class LiveDataCallAdapterFactory extends CallAdapter.Factory {
        /**
         * Claims only methods whose return type is LiveData; returning null leaves the rest to
         * Retrofit's other adapters.
         */
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
            // For LiveData<ApiResult<User>>, resultType is ApiResult<User> and bodyType is User,
            // the type the converters parse.
            Type resultType = getParameterUpperBound(0, (ParameterizedType) returnType);
            Type bodyType = getParameterUpperBound(0, (ParameterizedType) resultType);
            return new CallAdapter<Object, LiveData<ApiResult<Object>>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public LiveData<ApiResult<Object>> adapt(Call<Object> call) {
                    return new LiveData<ApiResult<Object>>() {
                        // One flag per LiveData instance, so each call object is enqueued at most
                        // once.
                        private final AtomicBoolean started = new AtomicBoolean();

                        @Override
                        protected void onActive() {
                            // Only the first activation sends the request; when observers leave
                            // and return, the last value stays and no new request is made.
                            if (!started.compareAndSet(false, true)) {
                                return;
                            }
                            // setValue is allowed here because onActive runs on the main thread;
                            // the callbacks use postValue, which is valid from any thread.
                            setValue(ApiResult.loading());
                            call.enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> call, Response<Object> response) {
                                    // A non-2xx status becomes an error carrying the HTTP reason
                                    // phrase and no body; a 2xx one carries the converted body,
                                    // which may be null.
                                    postValue(response.isSuccessful() ? ApiResult.success(response.body())
                                            : ApiResult.error(response.message()));
                                }

                                @Override
                                public void onFailure(Call<Object> call, Throwable t) {
                                    // Network and conversion failures land here; the throwable's
                                    // message may be null.
                                    postValue(ApiResult.error(t.getMessage()));
                                }
                            });
                        }
                    };
                }
            };
        }
    }
}
