package com.velberia.special;

import android.content.Context;

import com.android.email.R;

public class LoginSpecialHandle {

    public static final String[] specialDomain = {"qq.com"};

    private static final String GOOGLE_DEMO = "gmail.com";

    public static final String[] SPECIAL_GOOGLET_OPS = {"Application-specific password required"};

    /**
     * Returns a localized hint when the address contains "gmail.com" and the server message
     * contains the listed phrase. Otherwise it returns null.
     */
    public static String getGoogleSpecific(Context context, String oriMsg,String email) {
        if (email.contains(GOOGLE_DEMO)) {
            for (String op : SPECIAL_GOOGLET_OPS) {
                if (oriMsg.contains(op)) {
                    return context.getString(R.string.account_setup_need_password_verification);
                }
            }
        }
        return null;
    }
}
