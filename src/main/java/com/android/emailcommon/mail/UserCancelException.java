package com.android.emailcommon.mail;

/**
 * Checked exception with no extra state. The message is optional.
 */
public class UserCancelException extends Exception{
    public UserCancelException() {
        super();
    }

    /**
     * @param detailMessage the message show in mEmail.
     */
    public UserCancelException(String detailMessage) {
        super(detailMessage);
    }

}
