package com.android.emailcommon;

import android.content.Context;

import java.io.Serializable;

/**
 * Settings that the device vendor ships with the program: here, its OAuth sign-in providers.
 */
public class VendorPolicyLoader {
    private static VendorPolicyLoader sInstance;

    public static synchronized VendorPolicyLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VendorPolicyLoader();
        }
        return sInstance;
    }

    /** Whether Exchange setup uses the vendor's alternate wording: the program ships none. */
    public boolean useAlternateExchangeStrings() {
        return false;
    }

    /** An OAuth provider: where a user authorizes the program and where its tokens are fetched. */
    public static class OAuthProvider implements Serializable {
        public String id;
        public String label;
        public String authEndpoint;
        public String tokenEndpoint;
        public String refreshEndpoint;
        public String responseType;
        public String redirectUri;
        public String scope;
        public String clientId;
        public String clientSecret;
        public String state;
    }

    /**
     * A mail provider of the providers file as the setup screens of the other builds use it: its entry, the server
     * templates and their expansion for an address are the WPS build's provider's; the protocol of its incoming
     * server comes with it.
     */
    public static class Provider extends com.velberia.emailcommon.WpsProvider {
        public String protocol;
    }
}
