package com.android.email.oauth20.microsoft;

/**
 * Scopes requested when authenticating with MSA.
 */
public class MsaConfig {
    /**
     * Joined with spaces into the scope parameter of each refresh request.
     */
    public static final String[] SCOPES = new String[] {
            "openID",
            "profile",
            "wl.imap",
            "wl.emails",
            "wl.offline_access" };
}
