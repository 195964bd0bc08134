package com.welnera.bentonotice;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
