package com.ixsarex.getmerated;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixsarex.getmerated";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "butterPre21";
  public static final int VERSION_CODE = 82;
  public static final String VERSION_NAME = "2.5.6";
  // Fields from product flavor: butter
  public static final String FLAVOR_PRODUCT_FLAVORS = "butter";
  // Fields from product flavor: butterPre21
  public static final String FLAVOR_ANDROID_API = "pre21";
}
