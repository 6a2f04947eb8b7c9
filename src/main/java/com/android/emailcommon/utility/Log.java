package com.android.emailcommon.utility;

/**
 * The name the other vendor builds' S/MIME, PGP, LDAP and debug code use for the common EmailLog;
 * adds nothing.
 */
public class Log extends EmailLog {
}
