/*
 * Redirect handler for HttpClient that keeps the latest redirect URL in the caller's one-element
 * array and passes each redirect response to HttpLocationUtils first.
 */
package cloud.belrafen;

import java.net.URI;

import app.util.common.HttpLocationUtils;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 用来获取重定向的 URL
 */
public class ResourceRedirectHandler extends DefaultRedirectHandler {
    public final RedirectClient outer;
    public final String[] locationHolder;

    public ResourceRedirectHandler(RedirectClient outer, String[] locationHolder) {
        this.outer = outer;
        this.locationHolder = locationHolder;
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        HttpLocationUtils.handleRedirect(locationHolder[0], response);

        // The write comes after resolving, so handleRedirect sees the value held before this hop.
        // For example, with A redirecting to B and then to C, the calls see A and then B.
        URI locationURI = super.getLocationURI(response, context);
        locationHolder[0] = locationURI.toString();
        return locationURI;
    }
}
