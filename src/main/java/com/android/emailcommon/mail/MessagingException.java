package com.android.emailcommon.mail;

/**
 * A failure of the mail engine, with a type (the constants of the base class) and optional data.
 * It is the WPS build's com.velberia.emailcommon.mail.MessagingException under this program's
 * package.
 */
public class MessagingException extends com.velberia.emailcommon.mail.MessagingException {

    public static final long serialVersionUID = -1;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public MessagingException(int exceptionType) {
        super(exceptionType);
    }

    public MessagingException(int exceptionType, String message) {
        super(exceptionType, message);
    }

    public MessagingException(int exceptionType, String message, Throwable throwable) {
        super(exceptionType, message, throwable);
    }

    public MessagingException(int exceptionType, String message, Object extra) {
        super(exceptionType, message, extra);
    }
}
