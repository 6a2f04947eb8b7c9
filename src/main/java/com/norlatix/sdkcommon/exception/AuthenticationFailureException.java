/*
 * Checked exception carrying only a message, raised when authentication fails.
 */
package com.norlatix.sdkcommon.exception;

public class AuthenticationFailureException extends Exception {

    public AuthenticationFailureException(String msg) {
        super(msg);
    }
}
