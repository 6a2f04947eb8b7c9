package com.android.emailcommon;

/**
 * The debug switches and log calls of the Samsung and Amazon builds' classes under the name they
 * import: the calls are the Amazon build's com.amazon.pim.logging.Logging; the switches are
 * compile-time constants, off in this build, so the code they guard is left out.
 */
public class Logging extends com.amazon.pim.logging.Logging {

    public static final String LOG_TAG = "Email";

    /** Guards general debug code. */
    public static final boolean DEBUG = false;

    /** Guards debug logs. */
    public static final boolean LOGD = false;
}
