package com.obsalio.activity;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
