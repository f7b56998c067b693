package ai.velteren.hrv;

public final class BuildConfig {
  // Fields from build type: release
  public static final String VELTEREN_FULL_SDK_VERSION = "4.12.1.3e5eeb4d";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "ai.velteren.hrv";

  public static final int VERSION_CODE = 12;

  public static final String VERSION_NAME = "4.12.1";
}
