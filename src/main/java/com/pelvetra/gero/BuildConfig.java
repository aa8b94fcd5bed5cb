package com.pelvetra.gero;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
