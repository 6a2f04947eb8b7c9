package com.android.emailcommon.utility;

/** The keys of the out-of-office results an account's settings page reads (whether the reply is set). */
public final class OoOConstants {
    /** Whether the account's out-of-office reply is on. */
    public static final String OOO_TYPE_SET = "ooo_type_set";

    private OoOConstants() {
    }
}
