package app.util.common;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.params.CoreProtocolPNames;

import java.io.IOException;
import java.net.URI;

import app.core.base.net.ApiClient;
import app.useragent.UserAgent;
import cloud.belrafen.RedirectClient;

/**
 * Pages fetched with their redirects followed (Apache HttpClient, whose redirect handlers record each hop).
 */
public class HttpLocationUtils {

    public static String getString(String url) throws IOException {
        return new RedirectClient().get(url);
    }

    /**
     * Called for each redirect before it is followed: a relative Location is resolved against the previous hop's
     * location.
     */
    public static void handleRedirect(String previousLocation, HttpResponse response) {
        Header location = response.getFirstHeader("Location");
        if (previousLocation != null && location != null && !URI.create(location.getValue()).isAbsolute()) {
            response.setHeader("Location", URI.create(previousLocation).resolve(location.getValue()).toString());
        }
    }

    /**
     * A client that, like ApiClient's, sends the requests for the app's hosts (*.example) to the server named by
     * ApiClient.SERVER_PROPERTY when it is set, with the original host in the X-Original-Host header; its requests
     * carry the app's User-Agent.
     */
    public static DefaultHttpClient newHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, UserAgent.getUserAgent());
        String server = System.getProperty(ApiClient.SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            URI uri = URI.create(server);
            HttpHost stub = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            client.setRoutePlanner((target, request, context) ->
                    new HttpRoute(target.getHostName().endsWith(".example") ? stub : target));
            client.addRequestInterceptor((request, context) -> {
                if (request instanceof RequestWrapper) {
                    String host = ((HttpUriRequest) ((RequestWrapper) request).getOriginal()).getURI().getHost();
                    if (host.endsWith(".example")) {
                        request.setHeader("X-Original-Host", host);
                    }
                }
            });
        }
        return client;
    }
}
