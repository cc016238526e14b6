package com.example.habib.metermarkcustomer;

public final class BuildConfig {
  public static final String ORGANIZATION_ID = "41";
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.diyalotech.ratnanagarkhanepani";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ratnanagar";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.6";
}
