package com.android.emailcommon.logger;

/**
 * The Pantech build's switches: its VEGA devices' toast theme and the common provider's debug
 * logs. This host is no VEGA device and the debug logs are off.
 */
public class LL {

    public static final boolean VEGA_SUPPORT_TOAST_THEHE = false;

    public static final boolean DEBUG_COMMON_PROVIDER = false;
}
