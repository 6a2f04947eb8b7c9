package com.android.emailcommon.utility;

/**
 * The build's region pattern, as its callers read it: whether the device is a mainland China one (the OS region
 * property, as {@link Utility#isMainlandChinaModel()} reads it).
 */
public class CustomPattern {
    public static final boolean IS_REGION_CN = Utility.isMainlandChinaModel();
}
