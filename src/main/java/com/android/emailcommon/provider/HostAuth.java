package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A mail server an account receives from or sends to, with the login for it: the HostAuth table.
 */
public final class HostAuth extends EmailContent {

    public static final String TABLE_NAME = "HostAuth";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/hostauth");

    public static final String SCHEME_IMAP = "imap";
    public static final String SCHEME_POP3 = "pop3";
    public static final String SCHEME_EAS = "eas";
    public static final String SCHEME_SMTP = "smtp";

    /** Flag bits: the connection's security and whether any certificate is trusted. */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SSL = 1;
    public static final int FLAG_TLS = 2;
    public static final int FLAG_AUTHENTICATE = 4;
    public static final int FLAG_TRUST_ALL = 8;
    public static final int FLAG_OAUTH = 16;

    public static final String PROTOCOL = "protocol";
    public static final String ADDRESS = "address";
    public static final String PORT = "port";
    public static final String FLAGS = "flags";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String DOMAIN = "domain";
    public static final String CLIENT_CERT_ALIAS = "certAlias";
    public static final String CREDENTIAL_KEY = "credentialKey";

    public static final String[] CONTENT_PROJECTION = {RECORD_ID, PROTOCOL, ADDRESS, PORT, FLAGS,
            LOGIN, PASSWORD, DOMAIN, CLIENT_CERT_ALIAS, CREDENTIAL_KEY};

    public String mProtocol;
    public String mAddress;
    public int mPort;
    public int mFlags;
    public String mLogin;
    public String mPassword;
    public String mDomain;
    public String mClientCertAlias;
    public long mCredentialKey = -1;

    /** The OAuth credential, saved with the server. */
    public transient Credential mCredential;

    /** While an account is set up: whether the sending server had a login of its own. */
    public transient boolean hasLogin;

    public HostAuth() {
        mBaseUri = CONTENT_URI;
    }

    public static HostAuth restoreHostAuthWithId(Context context, long id) {
        return restoreContentWithId(context, HostAuth.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    public static boolean isSsl(int flags) {
        return (flags & FLAG_SSL) != 0;
    }

    /** The credential this server signs in with, read from its table on first use. */
    public Credential getCredential(Context context) {
        if (mCredential == null && mCredentialKey >= 0) {
            mCredential = Credential.restoreCredentialsWithId(context, mCredentialKey);
        }
        return mCredential;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getClientCertAlias() {
        return mClientCertAlias;
    }

    /** The credential this server signs in with; a new one when it has none yet. */
    public Credential getOrCreateCredential(Context context) {
        if (getCredential(context) == null) {
            mCredential = new Credential();
        }
        return mCredential;
    }

    /** Signs in with OAuth: the login, and the access token in place of a password. */
    public void setLoginWithToken(String login, String accessToken) {
        setLogin(login, accessToken);
        mFlags |= FLAG_OAUTH;
    }

    /** Sets the connection's security (FLAG_SSL, FLAG_TLS, FLAG_TRUST_ALL), keeping the other flags. */
    public void setSecurity(int securityFlags) {
        int mask = FLAG_SSL | FLAG_TLS | FLAG_TRUST_ALL;
        mFlags = (mFlags & ~mask) | (securityFlags & mask);
    }

    /** The usual port of the protocol with this security (SSL or not); -1 for another protocol. */
    public static int getDefaultPort(String protocol, int securityFlags) {
        boolean ssl = isSsl(securityFlags);
        if (SCHEME_IMAP.equals(protocol)) {
            return ssl ? 993 : 143;
        } else if (SCHEME_POP3.equals(protocol)) {
            return ssl ? 995 : 110;
        } else if (SCHEME_SMTP.equals(protocol)) {
            return ssl ? 465 : 25;
        } else if (SCHEME_EAS.equals(protocol)) {
            return ssl ? 443 : 80;
        }
        return -1;
    }

    public void setLogin(String login, String password) {
        mLogin = login;
        mPassword = password;
        mFlags = login == null ? mFlags & ~FLAG_AUTHENTICATE : mFlags | FLAG_AUTHENTICATE;
    }

    public void setConnection(String protocol, String address, int port, int flags) {
        mProtocol = protocol;
        mAddress = address;
        mPort = port;
        mFlags = flags;
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(0);
        mProtocol = cursor.getString(1);
        mAddress = cursor.getString(2);
        mPort = cursor.getInt(3);
        mFlags = cursor.getInt(4);
        mLogin = cursor.getString(5);
        mPassword = cursor.getString(6);
        mDomain = cursor.getString(7);
        mClientCertAlias = cursor.getString(8);
        mCredentialKey = cursor.getLong(9);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PROTOCOL, mProtocol);
        values.put(ADDRESS, mAddress);
        values.put(PORT, mPort);
        values.put(FLAGS, mFlags);
        values.put(LOGIN, mLogin);
        values.put(PASSWORD, mPassword);
        values.put(DOMAIN, mDomain);
        values.put(CLIENT_CERT_ALIAS, mClientCertAlias);
        values.put(CREDENTIAL_KEY, mCredentialKey);
        return values;
    }

    /** Saves the credential first, then the server that points at it. */
    @Override
    public Uri save(Context context) {
        if (mCredential != null) {
            if (!mCredential.isSaved()) {
                mCredential.save(context);
            }
            mCredentialKey = mCredential.mId;
        }
        return super.save(context);
    }
}
