package com.android.emailcommon.smime;

/**
 * The encrypted message names no recipient whose certificate is installed here, so it cannot be
 * decrypted (written from SMIMEHelper and SMIMEHelperUtils, which throw and catch it).
 */
public class RecipientIdNotFoundException extends Exception {
    public RecipientIdNotFoundException() {
        super();
    }
}
