package com.quaronia.hangjia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
