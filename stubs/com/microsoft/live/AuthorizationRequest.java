// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live, the Outlook.com sign-in; served by no registry):
// a sign-in service that is not there. Sign-in, profile reads and token refreshes fail with an error.
package com.microsoft.live;

import android.net.Uri;

/** A sign-in request shown in a web page; the stand-in's client makes none. */
public class AuthorizationRequest {
    public final String clientId;
    public final String scope;
    public final String redirectUri;

    public AuthorizationRequest(String clientId, String scope, String redirectUri) {
        this.clientId = clientId;
        this.scope = scope;
        this.redirectUri = redirectUri;
    }

    public String getDisplayParameter() {
        return "android_phone";
    }

    /** The page reached the end address: there is no service to exchange its code with. */
    public void onEndUri(Uri endUri) {
    }
}
