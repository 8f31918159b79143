package com.dramelia.android.smartcommunity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dramelia.android.smartcommunity";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.3.1-release";
  public static final int VERSION_CODE = 531;
}
