/*
 * Codes compared with the first line of login responses; INVALID marks an unset status.
 */
package com.amazon.syncadapter;

public class YahooAuthStatusCodes {
    public static final int SUCCESS = 0;
    public static final int INVALID = -1;
    public static final int HARD_ERROR = 100;
    public static final int TRANSIENT_ERROR = 200;
}
