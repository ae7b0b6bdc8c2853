/*
 * Compile-time constants for a release, non-debug build of the multispace flavor, with version
 * fields, a target package name and a disabled feature flag.
 */
package com.zenberia.multispace;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "multispace";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.4";
  public static final String TARGET_PACKAGE = "com.tencent.mmn";
  public static final boolean FEATURE_FLAG = false;
}
