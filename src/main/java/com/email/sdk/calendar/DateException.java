package com.email.sdk.calendar;

/** A date or duration text that does not parse. */
public class DateException extends Exception {
    public DateException(String message) {
        super(message);
    }
}
