package com.torrorel.ethiochef;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torrorel.ethiochef";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.4";
  public static final int VERSION_CODE = 15;
  public static final boolean UPDATE_ENABLED = true;
}
