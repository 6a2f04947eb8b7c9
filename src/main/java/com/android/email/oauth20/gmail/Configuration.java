package com.android.email.oauth20.gmail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

/**
 * The Gmail sign-in's client configuration: the client id (the program's Google client, as its own
 * Gmail sign-in names it), the redirect address made from it, the scopes IMAP and the user's
 * profile need and Google's discovery document. The configuration last signed in with is kept, so
 * that a changed one discards the stored authorization state.
 */
public final class Configuration {
    private static final String PREFS_NAME = "gmail_oauth_configuration";
    private static final String KEY_LAST_HASH = "lastHash";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    private static final String GOOGLE_CLIENT_SUFFIX = ".apps.googleusercontent.com";
    private static final String SCOPE = "openid email profile https://mail.google.com/";
    private static final Uri DISCOVERY_URI =
            Uri.parse("https://accounts.google.com/.well-known/openid-configuration");

    private static Configuration sInstance;

    private final SharedPreferences mPrefs;

    public static synchronized Configuration getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Configuration(context.getApplicationContext());
        }
        return sInstance;
    }

    private Configuration(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getClientId() {
        return CLIENT_ID;
    }

    /** Google's redirect for an installed app: the client id reversed, as a scheme. */
    public Uri getRedirectUri() {
        String clientName = CLIENT_ID.substring(0, CLIENT_ID.length() - GOOGLE_CLIENT_SUFFIX.length());
        return Uri.parse("com.googleusercontent.apps." + clientName + ":/oauth2redirect");
    }

    public String getScope() {
        return SCOPE;
    }

    public Uri getDiscoveryUri() {
        return DISCOVERY_URI;
    }

    public ConnectionBuilder getConnectionBuilder() {
        return DefaultConnectionBuilder.INSTANCE;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(getClientId()) && !TextUtils.isEmpty(getScope());
    }

    public boolean hasConfigurationChanged() {
        return !getConfigurationHash().equals(mPrefs.getString(KEY_LAST_HASH, null));
    }

    public void acceptConfiguration() {
        mPrefs.edit().putString(KEY_LAST_HASH, getConfigurationHash()).apply();
    }

    private String getConfigurationHash() {
        return Integer.toHexString((getClientId() + getRedirectUri() + getScope() + getDiscoveryUri()).hashCode());
    }
}
