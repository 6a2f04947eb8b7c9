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
     * A mail provider of the providers file, as the other builds' setup screens use it: its entry, the server
     * templates and their expansion for an address are the WPS build's provider's (incomingUri and outgoingUri, the
     * chosen servers, among them); the protocol of its incoming server comes with it, and the candidate servers of
     * each side as uris such as "imap+ssl+://imap.example.com" (the n-th outgoing one goes with the n-th incoming one).
     */
    public static class Provider extends com.velberia.emailcommon.WpsProvider {
        public String protocol;
        public java.util.List<String> incomingUris = new java.util.ArrayList<>();
        public java.util.List<String> outgoingUris = new java.util.ArrayList<>();
        /** The outgoing server takes mail without a login. */
        public boolean outgoingNoLogin;
        /** The field option (protocol, such as "imap" or "eas") of each candidate pair, beside incomingUris. */
        public java.util.List<String> fieldOptions = new java.util.ArrayList<>();

        /** The n-th candidate pair becomes the provider's server templates, with its protocol. */
        public void restoreTemplate(int n) {
            incomingUriTemplate = incomingUris.get(n);
            outgoingUriTemplate = outgoingUris.get(n);
            protocol = fieldOptions.get(n);
        }

        public boolean startsWithOfIncomingUri(String scheme) {
            return incomingUri != null && incomingUri.startsWith(scheme);
        }

        public boolean startsWithOfOutgoingUri(String scheme) {
            return outgoingUri != null && outgoingUri.startsWith(scheme);
        }

        public boolean isNotRequireLogin() {
            return outgoingNoLogin;
        }

        public boolean areInAndOutUriListsConsistent() {
            return incomingUris.size() == outgoingUris.size();
        }

        /** The hosts of the candidates whose incoming server speaks the protocol, incoming or outgoing ones. */
        public java.util.ArrayList<String> generateImapOrPopServerHosts(String protocol, boolean isIncoming) {
            java.util.ArrayList<String> hosts = new java.util.ArrayList<>();
            for (int i = 0; i < incomingUris.size(); i++) {
                if (incomingUris.get(i).startsWith(protocol)) {
                    hosts.add(android.net.Uri.parse((isIncoming ? incomingUris : outgoingUris).get(i)).getHost());
                }
            }
            return hosts;
        }

        /** The Exchange hosts to offer for what is typed: the "eas" candidates' hosts that begin with it. */
        public java.util.ArrayList<String> generateEasServerHosts(String typed) {
            java.util.ArrayList<String> hosts = new java.util.ArrayList<>();
            for (String uri : incomingUris) {
                String host = android.net.Uri.parse(uri).getHost();
                if (uri.startsWith("eas") && host != null && host.startsWith(typed)) {
                    hosts.add(host);
                }
            }
            return hosts;
        }
    }
}
