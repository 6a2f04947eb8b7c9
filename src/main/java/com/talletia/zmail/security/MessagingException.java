package com.talletia.zmail.security;

/**
 * Why a certificate could not be imported. The import screen turns the type into its message:
 * {@link #CERTIFICATE_EXIST} "already there", {@link #IMPORT_ERROR} "could not import" (a wrong
 * password or an unreadable file), any other type "invalid certificate".
 */
public class MessagingException extends Exception {

    public static final int CERTIFICATE_INVALID = 1;
    public static final int CERTIFICATE_EXIST = 2;
    public static final int IMPORT_ERROR = 3;

    private final int mExceptionType;

    public MessagingException(int exceptionType, String message) {
        super(message);
        mExceptionType = exceptionType;
    }

    public MessagingException(int exceptionType, String message, Throwable cause) {
        super(message, cause);
        mExceptionType = exceptionType;
    }

    public int getExceptionType() {
        return mExceptionType;
    }
}
