/* Stand-in for android.net.http.AndroidHttpClient of Android's legacy Apache HTTP library (org.apache.http.legacy,
   served by no registry): an Apache HttpClient with the given user agent. Like the app's shared client it sends
   the requests for the app's hosts to the server named by ApiClient.SERVER_PROPERTY, when set. */
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.URI;

import app.core.base.net.ApiClient;

public final class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        return client;
    }

    /** Requests by URI go the same way, to the host of their URI. */
    @Override
    public CloseableHttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return execute(URIUtils.extractHost(request.getURI()), request, context);
    }

    @Override
    public CloseableHttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        String server = System.getProperty(ApiClient.SERVER_PROPERTY);
        if (server != null && target != null && target.getHostName().endsWith(".example")) {
            request.setHeader("X-Original-Host", target.getHostName());
            URI uri = URI.create(server);
            target = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        }
        return super.execute(target, request, context);
    }
}
