/*
 * Holds compile-time build constants: debug off, release build type, library id.
 */
package com.pelnenia.ad.library;

public final class AdConfig {

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelnenia.ad.library";
  public static final String BUILD_TYPE = "release";
}
