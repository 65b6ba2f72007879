package app.core.base.net;

/**
 * A response, with its body already read as text, as a ResponseInterceptor sees it.
 */
public class ResponseChain {
    private final HttpResponse response;

    public ResponseChain(HttpResponse response) {
        this.response = response;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public static class HttpResponse {
        private final String bodyString;

        public HttpResponse(String bodyString) {
            this.bodyString = bodyString;
        }

        public String getBodyString() {
            return bodyString;
        }
    }
}
