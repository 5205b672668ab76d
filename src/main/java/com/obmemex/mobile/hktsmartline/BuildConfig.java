package com.obmemex.mobile.hktsmartline;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obmemex.mobile.onecomm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "onecomm";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "3.4.88";
}
