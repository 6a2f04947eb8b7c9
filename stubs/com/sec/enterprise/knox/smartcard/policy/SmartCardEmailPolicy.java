package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

/**
 * Stand-in for Samsung Knox's smart-card e-mail policy, a device framework this host does not have:
 * no administrator asks for card authentication, no account needs card credentials, and no card
 * certificate is set for S/MIME.
 */
public class SmartCardEmailPolicy {
    private static SmartCardEmailPolicy sInstance;

    public static synchronized SmartCardEmailPolicy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmartCardEmailPolicy();
        }
        return sInstance;
    }

    public boolean isAuthenticationEnabled() {
        return false;
    }

    public boolean isCredentialRequired(String emailAddress) {
        return false;
    }

    public String getSMIMESignatureCertificate(String emailAddress) {
        return null;
    }

    public String getSMIMEEncryptionCertificate(String emailAddress) {
        return null;
    }
}
