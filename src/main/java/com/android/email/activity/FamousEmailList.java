package com.android.email.activity;

import android.app.Activity;

import com.android.email.login.LoginNavigator;

/**
 * The account setup's list of well-known mail providers, which the China-region builds open for a new account: the
 * program's own provider choice.
 */
public class FamousEmailList {
    /** Opens the provider choice of a new account. */
    public static void actionNewAccount(Activity fromActivity) {
        LoginNavigator.startChooseAccountActivity(fromActivity, "", "", false, "");
    }
}
