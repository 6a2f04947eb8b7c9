// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live, the Outlook.com sign-in; served by no registry):
// a sign-in service that is not there. Sign-in, profile reads and token refreshes fail with an error.
package com.microsoft.live;

import android.net.Uri;

public enum Config {
    INSTANCE;

    public Uri getOAuthAuthorizeUri() {
        return Uri.parse("https://login.live.com/oauth20_authorize.srf");
    }

    public Uri getOAuthDesktopUri() {
        return Uri.parse("https://login.live.com/oauth20_desktop.srf");
    }
}
