package app.core.base.net;

/**
 * Settings that a client builder may be made from; the tree reads none of them yet.
 */
public class HttpClientConfig {
}
