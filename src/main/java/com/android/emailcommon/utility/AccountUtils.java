/*
 * Returns true only for the two fixed account ids below; every other id gives false.
 */
package com.android.emailcommon.utility;

public class AccountUtils {
    public static boolean isVirtualMailbox(long accountId) {
        if (accountId == 1152921504606846976L
                || accountId == 1152921504606846977L) {
            return true;
        }
        return false;
    }
}
