package com.norvavio.multiwindow.ui.login.controller;

import com.email.sdk.mail.AccountInfo2;
import com.norvavio.multiwindow.ui.login.viewmodel.OAuthViewModel;

public interface FragmentOAuthWebViewListener {

    /**
     * Called after web OAuth succeeds, with credentials, server settings and the MFA flag.
     */
    void onOAuthSuccess(String email, String pwd, AccountInfo2 inServer,
                        AccountInfo2 outServer, int supportMfa, OAuthViewModel.PadOAuthWebInfo oAuthWebInfo);

    void onOAuthFailed(String message);
}
