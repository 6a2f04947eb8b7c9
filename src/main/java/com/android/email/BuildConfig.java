package com.android.email;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.android.email";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "fireos";
    @Deprecated
    public static final String PACKAGE_NAME = "com.android.email";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}
