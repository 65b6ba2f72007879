package app.config;

/**
 * Storage names of older versions.
 */
public class AppConfig2 {
    /** The app's folder under "vendorapp/" on shared storage, used before the data moved into app storage. */
    public static final String DIR_NAME = "elnoren";
}
