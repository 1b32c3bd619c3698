package com.talrovik.fiveonenumber.sc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talrovik.fiveonenumber.sc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 2016061209;
  public static final String VERSION_NAME = "3.0.0";
}
