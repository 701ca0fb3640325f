package com.bravolor.mainmodel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ttdictionary.alexanderpushkin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "russian_pushkin";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "3.0.6.8";
}
