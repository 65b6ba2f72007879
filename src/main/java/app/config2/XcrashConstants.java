/*
 * Holds compile-time constants: debugging disabled, a library name, and the release build type.
 */
package app.config2;

public final class XcrashConstants {
    public static final boolean DEBUG_ENABLED = false;
    public static final String LIBRARY_NAME = "xcrash.lib";
    public static final String BUILD_TYPE = "release";
}
