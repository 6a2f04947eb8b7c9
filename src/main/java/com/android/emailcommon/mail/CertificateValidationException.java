package com.android.emailcommon.mail;

/** The server's certificate could not be trusted. */
public class CertificateValidationException extends MessagingException {

    public static final long serialVersionUID = -1;

    public CertificateValidationException(String message) {
        super(MessagingException.CERTIFICATE_VALIDATION_ERROR, message);
    }

    public CertificateValidationException(String message, Throwable throwable) {
        super(MessagingException.CERTIFICATE_VALIDATION_ERROR, message, throwable);
    }
}
