package com.norvorix.AbdZone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norvorix.AbdZone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "itg";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.7";
  public static final String API_BASE_URL = "https://api.service.example/";
  public static final String API_TEST_URL = "http://203.0.113.10:8888/";
}
