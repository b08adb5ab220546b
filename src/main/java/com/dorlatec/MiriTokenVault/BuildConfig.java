package com.dorlatec.MiriTokenVault;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorlatec.MiriTokenVault";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.0.5";
    public static final int VERSION_CODE = 17;
}
