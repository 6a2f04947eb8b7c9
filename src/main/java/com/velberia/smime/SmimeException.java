/*
 * Unchecked, so methods that throw it need no throws clause. The constructors forward a message, a
 * cause or both to RuntimeException.
 */
package com.velberia.smime;

/**
 * Exception for all calculation and signing/encryption problems
 */

public class SmimeException extends RuntimeException {
    private static final long serialVersionUID = 5400625787171945502L;

    public SmimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SmimeException(String message) {
        super(message);
    }

    public SmimeException(Throwable cause) {
        super(cause);
    }

}
