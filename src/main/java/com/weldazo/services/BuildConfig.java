package com.weldazo.services;

public final class BuildConfig {
  public static final String GIT_REVISION = "1.3.0";
  public static final String VERSION = "1.3.0";
}
