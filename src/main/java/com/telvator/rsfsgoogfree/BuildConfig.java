package com.telvator.rsfsgoogfree;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
