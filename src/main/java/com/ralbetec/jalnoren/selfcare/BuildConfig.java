package com.ralbetec.jalnoren.selfcare;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralbetec.jalnoren.selfcare";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8580200;
  public static final String VERSION_NAME = "8.58.02.00";
}
