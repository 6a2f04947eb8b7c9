// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live, the Outlook.com sign-in; served by no registry):
// a sign-in service that is not there. Sign-in, profile reads and token refreshes fail with an error.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;

public class LiveAuthClient {
    private final String mClientId;

    public LiveAuthClient(Context context, String clientId) {
        mClientId = clientId;
    }

    /** No sign-in service answers: the listener is told so at once, and no request is started. */
    public AuthorizationRequest login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
        listener.onAuthError(new LiveAuthException("unavailable", "The Live sign-in service is not available"), null);
        return null;
    }
}
