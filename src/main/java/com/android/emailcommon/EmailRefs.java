package com.android.emailcommon;

/**
 * Values the Samsung builds share: how many recent messages a POP3/IMAP folder shows, by the
 * account's choice (Account.mRecentMessages), in steps of the program's own 25.
 */
public class EmailRefs {
    public static final int[] VISIBLE_LIMIT_ARRAY = {25, 50, 75, 100};
}
