package com.evtavan.toutiao;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.evtavan.toutiao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "a91";
  public static final int VERSION_CODE = 201;
  public static final String VERSION_NAME = "2.0.1";
  public static final boolean LOG_DEBUG = true;
}
