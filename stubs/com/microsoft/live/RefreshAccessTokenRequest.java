// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live, the Outlook.com sign-in; served by no registry):
// a sign-in service that is not there. Sign-in, profile reads and token refreshes fail with an error.
package com.microsoft.live;

import org.apache.http.client.HttpClient;

public class RefreshAccessTokenRequest {
    public RefreshAccessTokenRequest(HttpClient client, String clientId, String refreshToken, String scope) {
    }

    /** No token service answers: the refresh fails. */
    public OAuthResponse execute() throws LiveAuthException {
        throw new LiveAuthException("unavailable", "The Live token service is not available");
    }
}
