/*
 * Carries a messaging failure as a Java exception together with an int type code and an optional
 * extra data object. Each constructor takes either a cause or an extra object, never both. Those
 * given no type use UNSPECIFIED_EXCEPTION. Callers read the code back with getExceptionType and
 * compare it with the public constants.
 */
package com.velberia.emailcommon.mail;

public class MessagingException extends Exception {
    /**
     * Type code set by a constructor; it is protected, so subclasses can read and change it.
     */
    protected int mExceptionType;
    protected Object mExceptionData;

    public static final long serialVersionUID = -1;

    // All specific error exceptions
    public static final int UNSPECIFIED_EXCEPTION = 0;
    public static final int URI_SYNTAX_EXCEPTION = -2;
    public static final int TLS_REQUIRED = 2;
    public static final int AUTH_REQUIRED = 3;
    public static final int GENERAL_SECURITY = 4;
    public static final int AUTHENTICATION_FAILED = 5;
    public static final int DUPLICATE_ACCOUNT = 6;
    public static final int NO_ERROR = -1;
    public static final int SECURITY_POLICIES_REQUIRED = 7;
    public static final int SECURITY_POLICIES_UNSUPPORTED = 8;
    public static final int PROTOCOL_VERSION_UNSUPPORTED = 9;
    public static final int CERTIFICATE_VALIDATION_ERROR = 10;
    public static final int AUTODISCOVER_AUTHENTICATION_FAILED = 11;
    public static final int AUTODISCOVER_AUTHENTICATION_RESULT = 12;
    public static final int AUTHENTICATION_FAILED_OR_SERVER_ERROR = 13;
    public static final int ACCESS_DENIED = 14;
    public static final int ATTACHMENT_NOT_FOUND = 15;
    public static final int CLIENT_CERTIFICATE_REQUIRED = 16;
    public static final int CLIENT_CERTIFICATE_ERROR = 17;
    public static final int ATTACHMENT_DOWNLOAD_CANCELED = 18;
    public static final int OAUTH_NOT_SUPPORTED = 19;
    public static final int ACCESS_DENIED_TOO_MANY_PARTNERSHIPS = 20;
    public static final int GMAIL_OAUTH_WEB_ERROR = 21;
    public static final int HOSTNAME_RESOLVE = 22;
    public static final int DEVICE_LOCK = 23;
    public static final int NO_USEFUL_PROVIDER = 24;
    public static final int IOERROR = 33;

    //所有自定义错误码
    public static final int SHOW_PASS = -51;
    public static final int QQ_WEB_SHOW = -50;
    public static final int WEB_LOGIN = -49;
    public static final int GET_OAUTH_CODE_CLICK = -48;


    /**
     * Defaults the type to UNSPECIFIED_EXCEPTION and keeps throwable as the cause.
     */
    public MessagingException(String message, Throwable throwable) {
        this(UNSPECIFIED_EXCEPTION, message, throwable);
    }

    public MessagingException(int exceptionType, String message, Throwable throwable) {
        super(message, throwable);
        mExceptionType = exceptionType;
        mExceptionData = null;
    }

    public MessagingException(int exceptionType) {
        // The two nulls resolve to the (int, String, Throwable) constructor because Throwable is
        // more specific than Object, so message, cause and extra all stay null.
        this(exceptionType, null, null);
    }


    public MessagingException(String message) {
        this(UNSPECIFIED_EXCEPTION, message, null);
    }

    public MessagingException(int exceptionType, String message) {
        this(exceptionType, message, null);
    }


    /**
     * Unlike the Throwable variant, this sets no cause, and extra is reachable only through
     * getExceptionData. An argument whose static type is Throwable selects the other constructor
     * instead of this one.
     */
    public MessagingException(int exceptionType, String message, Object extra) {
        super(message);
        this.mExceptionType = exceptionType;
        this.mExceptionData = extra;
    }

    public int getExceptionType() {
        return mExceptionType;
    }


    public Object getExceptionData() {
        return mExceptionData;
    }

    /**
     * Returns true only for a null exception or the SECURITY_POLICIES_REQUIRED type. Every other
     * type, UNSPECIFIED_EXCEPTION included, gives false.
     */
    public static boolean isLoginSuccess(MessagingException e) {
        if (e == null || e.getExceptionType() == SECURITY_POLICIES_REQUIRED) {
            return true;
        }
        return false;
    }
}
