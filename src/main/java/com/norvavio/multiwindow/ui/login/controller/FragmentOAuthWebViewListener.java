/*
 * Callback for the OAuth web login: success carries the credentials, both server settings, an MFA
 * flag and the web info; failure carries only the address.
 */
package com.norvavio.multiwindow.ui.login.controller;

import com.velberia.emailcommon.WpsProvider;
import com.norvavio.multiwindow.ui.login.viewmodel.OAuthViewModel;

public interface FragmentOAuthWebViewListener {

    void onOAuthSuccess(String email, String pwd, WpsProvider inServer,
                        WpsProvider outServer, int supportMfa, OAuthViewModel.PadOAuthWebInfo oAuthWebInfo);

    void onOAuthFailed(String emailAddress);
}
