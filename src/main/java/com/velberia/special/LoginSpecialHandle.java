/*
 * Returns the localized password-verification hint when the email contains gmail.com and the
 * server message contains a listed app-password phrase, and null otherwise; both tests are
 * case-sensitive substring matches.
 */
package com.velberia.special;

import android.content.Context;

import com.android.email.R;

public class LoginSpecialHandle {

    public static final String[] specialDomain = {"qq.com"};

    private static final String GMAIL_DOMAIN = "gmail.com";

    public static final String[] GOOGLE_APP_PASSWORD_MESSAGES = {"Application-specific password required"};

    public static String getGoogleSpecific(Context context, String serverMessage,String email) {
        if (email.contains(GMAIL_DOMAIN)) {
            for (String message : GOOGLE_APP_PASSWORD_MESSAGES) {
                if (serverMessage.contains(message)) {
                    return context.getString(R.string.account_setup_need_password_verification);
                }
            }
        }
        return null;
    }
}
