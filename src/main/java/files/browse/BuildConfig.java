package files.browse;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.elnoren.files";
  public static final String BUILD_TYPE = "release";
}
