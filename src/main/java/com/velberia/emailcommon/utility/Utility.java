package com.velberia.emailcommon.utility;

import java.util.Locale;

public class Utility {

    /** Whether the address is a mailbox on Xiaomi's own mail server. */
    public static boolean isXiaoMiServer(String address) {
        return address != null && address.trim().toLowerCase(Locale.ROOT).endsWith("@xiaomi.com");
    }
}
