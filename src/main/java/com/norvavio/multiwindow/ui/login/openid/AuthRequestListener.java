/*
 * Callbacks through which an authorization request reports its token, a failure, a message, or an
 * intent to start.
 */
package com.norvavio.multiwindow.ui.login.openid;

import android.content.Intent;

import com.email.sdk.api.OAuthToken;

public interface AuthRequestListener {

    void onAuthSuccess(OAuthToken oAuthToken);

    void onAuthFailed(String errMsg);

    void onAuthMessage(String msg);

    void onAuthIntent(Intent intent);
}
