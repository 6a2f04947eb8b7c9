package com.android.email;

/** The time source of the throttles and notifications: the wall clock, in milliseconds. */
public class Clock {
    public static final Clock INSTANCE = new Clock();

    protected Clock() {
    }

    public long getTime() {
        return System.currentTimeMillis();
    }
}
