/*
 * Unchecked exception with a message; only this package can construct it.
 */
package com.android.email;

public class ParseException extends RuntimeException {

    ParseException(String param) {
        super(param);
    }
}
