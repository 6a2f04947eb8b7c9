/*
 * An unchecked exception whose constructors pass a message or cause straight to RuntimeException.
 */
package com.android.email.exception;

public class ERuntimeException extends RuntimeException {

    public ERuntimeException(String message) {
        super(message);
    }

    public ERuntimeException() {
    }

    public ERuntimeException(Throwable throwable) {
        super(throwable);
    }

}
