package com.caltelin.tabgame;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.caltelin.tabtracks";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tabtracks_store";
  public static final int VERSION_CODE = 2638;
  public static final String VERSION_NAME = "2.6.38";
}
