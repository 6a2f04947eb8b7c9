/*
 * Build-wide flags and brand constants, read once at class initialization from system properties
 * through SystemPropsUtils; IS_GLOBAL_BUILD is true when the mod_device property contains
 * "_global".
 */
package com.velberia.mail.utils;

public class Build {
    public static final boolean IS_GLOBAL_BUILD = SystemPropsUtils.get("ro.product.mod_device", "").contains("_global");

    public static final String BRAND = SystemPropsUtils.get("ro.product.brand", "");

    public static final String BLACK_SHARK = "blackshark";

    public static final String MIUI = "xiaomi";
}
