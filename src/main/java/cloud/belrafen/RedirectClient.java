package cloud.belrafen;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

import app.util.common.HttpLocationUtils;

/**
 * GETs a URL following its redirects; location[0] ends holding the last redirect target.
 */
public class RedirectClient {
    public final String[] location = new String[1];

    /** The body of the page the redirects end at, or null when it does not answer 200. */
    public String get(String url) throws IOException {
        DefaultHttpClient client = HttpLocationUtils.newHttpClient();
        client.setRedirectHandler(new ResourceRedirectHandler(this, location));
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
