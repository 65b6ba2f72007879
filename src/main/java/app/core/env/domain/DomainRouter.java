package app.core.env.domain;

/**
 * The base URL of the course server.
 */
public class DomainRouter {
    public static final String BASE_URL = "https://mooc.example/";
}
