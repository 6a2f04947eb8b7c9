package com.android.email;

/**
 * The base of the Exchange sync's own failures (an illegal heartbeat, a stale folder list), thrown and caught as
 * checked exceptions.
 */
public class EasException extends Exception {
    private static final long serialVersionUID = 1;
}
