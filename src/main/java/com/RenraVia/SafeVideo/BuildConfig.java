package com.RenraVia.SafeVideo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.RenraVia.SafeVideo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "";
  // Fields from product flavor: 
  // Fields from build type: release
  /**
   * @deprecated replaced by {@link com.RenraVia.SafeVideo.BuildConfig#APPLICATION_ID}
   */
  @Deprecated
  public static final String PACKAGE_NAME = APPLICATION_ID;
}
