package com.rz.gms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.rz.gms";
  @Deprecated
  public static final String APPLICATION_ID = "com.rz.gms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gmsandroid";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "1.5.1";
  public static final String BUILD_TIME = "20211022141546";
  public static final String GIT_COMMITID = "1e1ee4b47261787626374b1fed1878ba82f371c6";
  public static final Boolean showConfigureLog = false;

}
