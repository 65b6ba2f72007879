/*
 * Apache HttpClient redirect handler that stores each resolved redirect target in a shared
 * one-element array, so the caller can read the final location once the request is done. Before
 * resolving, it passes the previous location and the response to HttpLocationUtils.handleRedirect.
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
 public class RedirectLocationHandler extends DefaultRedirectHandler {
        public final RedirectClient outer;
        public final String[] locationHolder;

        public RedirectLocationHandler(RedirectClient outer, String[] locationHolder) {
            this.outer = outer;
            this.locationHolder = locationHolder;
        }

        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
            // On the first hop, locationHolder[0] holds whatever the caller put there.
            HttpLocationUtils.handleRedirect(locationHolder[0], response);
            URI locationURI = super.getLocationURI(response, context);
            locationHolder[0] = locationURI.toString();
            return locationURI;
        }
    }
