/*
 * Callbacks from a sign-in web view to its host: one looks up the provider for an address, the
 * other starts the account check with providers and OAuth info.
 */
package com.velberia.email.activity.setup;

import com.android.emailcommon.VendorPolicyLoader;

public interface OAuthWebViewListener {
    void autoGetProvider(String mb);
    void executeAccountCheckTask(String email, String inPassword, VendorPolicyLoader.Provider in, VendorPolicyLoader.Provider out, int outIsNTESMail, OAuthAuthenticationActivity.OAuthWebInfo info);
}
