// Stand-in for the Google sign-in's OpenID authorization request (the AppAuth request the Gmail page
// starts in a browser): the sign-in service is not rebuilt (README), so every request is refused.
package com.norvavio.multiwindow.ui.login.openid;

import android.content.Context;
import android.content.Intent;

/**
 * The Gmail page's sign-in request: it would hand the page the browser's authorization intent and
 * then the token; here the listener is told that the sign-in failed.
 */
public class OpenIdAuthRequest {
    static final String REFUSED = "The Google sign-in is not available";

    private AuthRequestListener listener;

    public OpenIdAuthRequest(Context context, AuthRequestListener listener) {
        this.listener = listener;
    }

    /** Starts the sign-in: refused. */
    public void initializeAppAuth() {
        refuse();
    }

    /** The browser's answer to the authorization: refused. */
    public void handleAuthorizationComplete(Intent data) {
        refuse();
    }

    public void onDestroy() {
        listener = null;
    }

    private void refuse() {
        if (listener != null) {
            listener.onAuthFailed(REFUSED);
        }
    }
}
