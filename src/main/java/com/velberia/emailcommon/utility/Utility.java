package com.velberia.emailcommon.utility;

import java.util.Locale;

public class Utility {

    /** Whether the address is a mailbox on Xiaomi's own mail server. */
    public static boolean isXiaoMiServer(String address) {
        return address != null && address.trim().toLowerCase(Locale.ROOT).endsWith("@xiaomi.com");
    }
    public static void showToast(String text) { android.widget.Toast.makeText(com.android.email.EmailApplication.getAppContext(), text, android.widget.Toast.LENGTH_SHORT).show(); }
    public static void showToast(int resId, int duration) { android.widget.Toast.makeText(com.android.email.EmailApplication.getAppContext(), resId, duration).show(); }
}
