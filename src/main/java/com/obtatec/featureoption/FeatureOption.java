package com.obtatec.featureoption;

/**
 * Feature switches for Email.
 */
public final class FeatureOption {

    /**
     * eMMC removable sdcard is supported
     */
    public final static boolean MTK_EMMC_SUPPORT = true;
	/*
     * MTK_DRM_APP: DRM support
     */
    public static final boolean MTK_DRM_APP = false;
    /**
     * These are compile-time constants, so callers inline them and must be rebuilt after a change.
     */
    public static final boolean GN_APP_THEME_SUPPORT = true;
    public static final boolean GN_EMAIL_NEWFEATRUE_V4 = true;
    public static final boolean GN_EMAIL_SEARCH_SUPPORT = true;

}
