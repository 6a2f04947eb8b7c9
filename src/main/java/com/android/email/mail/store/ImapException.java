/*
 * Exception for IMAP failures that carries the server's alert text alongside the message, with get
 * and set access to that text. It also has two helpers that classify any message string passed in
 * by looking for fixed phrases in its lowercased form.
 */
package com.android.email.mail.store;

import com.android.emailcommon.mail.MessagingException;

public class ImapException extends MessagingException {

    private static final long serialVersionUID = 1L;

    String mAlertText;

    /**
     * Creates an ImapException with the supplied message and alert text.
     *
     * @param format exception message
     * @param alertText alert text reported by the server
     */
    public ImapException(String format, final String alertText) {
        super(format);
        mAlertText = alertText;
    }

    public String getAlertText() {
        return mAlertText;
    }

    public void setAlertText(String alertText) {
        mAlertText = alertText;
    }

    /**
     * Checks the string passed in, not this exception's own message; null gives false, and either
     * of the two phrases anywhere in the lowercased text gives true.
     */
    public boolean isTempServerError(String message) {
        if (message == null) {
            return false;
        }
        if ((message.toLowerCase().contains("too many simultaneous connections"))
                || (message.toLowerCase().contains("service is not available"))) {
            return true;
        }
        return false;
    }

    public boolean isAccountBlocked(String message) {
        if (message == null) {
            return false;
        }
        // The whole sentence must appear as one lowercase substring, so any difference in wording
        // or punctuation returns false.
        if (message.toLowerCase().contains("account is blocked. login to your account via a web browser to verify your identity")) {
            return true;
        }
        return false;
    }
}
