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

    /**
     * The exception for the status of a failed connection of a sync thread, as
     * SocketBasedSyncThread.validateAccount maps it: 22 a failed login, 27 a failed secure
     * connection, any other an I/O failure.
     */
    public static MessagingException mapStatusToException(int status) {
        switch (status) {
            case 22:
                return new MessagingException(AUTHENTICATION_FAILED);
            case 27:
                return new MessagingException(CERTIFICATE_VALIDATION_ERROR);
            default:
                return new MessagingException(1);
        }
    }

    /**
     * The type of an I/O failure: an unknown host HOSTNAME_RESOLVE, a failed secure connection
     * CERTIFICATE_VALIDATION_ERROR (as Store.toMessagingException types them), any other IOERROR.
     */
    public static int decodeIOException(java.io.IOException ioe) {
        if (ioe instanceof java.net.UnknownHostException) {
            return HOSTNAME_RESOLVE;
        }
        if (ioe instanceof javax.net.ssl.SSLException) {
            return CERTIFICATE_VALIDATION_ERROR;
        }
        return IOERROR;
    }

    /** Changes the failure's type (one of the constants of the base class). */
    public void setExceptionType(int exceptionType) {
        mExceptionType = exceptionType;
    }

    /** Whether the failure is an I/O one (IOERROR). */
    public boolean isIoError() {
        return getExceptionType() == IOERROR;
    }

    /** The failure's type and message, as the Samsung builds log it. */
    public String getExceptionString() {
        return "type " + getExceptionType() + (getMessage() == null ? "" : ": " + getMessage());
    }

    /** Whether an exception type is an error (any but NO_ERROR). */
    public static boolean isError(int exceptionType) {
        return exceptionType != NO_ERROR;
    }
}
