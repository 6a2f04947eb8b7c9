package com.android.emailcommon.utility;

/**
 * The name the other vendor builds' certificate, DRM and policy code use for the common EmailLog;
 * adds nothing.
 */
public class LogHelper extends EmailLog {
}
