package com.velberia.emailcommon.mail;

/**
 * MessagingException that is the result of a failed attempt to connect securely because of a problem
 * in validating the server's certficate.
 */
public class CertificateValidationException extends MessagingException {
    public static final long serialVersionUID = -1;

    public CertificateValidationException(String message) {
        // Both constructors pass the same type code 10, so callers can tell this failure apart by
        // its type.
        super(10, message);
    }

    public CertificateValidationException(String message, Throwable cause) {
        super(10, message, cause);
    }
}
