package com.talrolix.unity.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.crazycube.hkmahjongtycoon.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hkmjGoogleProd";
  public static final int VERSION_CODE = 556;
  public static final String VERSION_NAME = "5.5.9";
  // Fields from product flavor: hkmjGoogleProd
  public static final String FLAVOR_project = "hkmj";
  public static final String FLAVOR_platform = "google";
  public static final String FLAVOR_env = "prod";
  // Fields from build type: release
  public static final String ENV_TYPE = "prod";
}
