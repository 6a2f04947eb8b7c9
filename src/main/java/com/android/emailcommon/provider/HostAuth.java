package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.email.R;

/**
 * A mail server an account receives from or sends to, with the login for it: the HostAuth table.
 */
public final class HostAuth extends EmailContent implements Parcelable {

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
    private static final int SECURITY_MASK = FLAG_SSL | FLAG_TLS | FLAG_TRUST_ALL;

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
    /** The WPS build's id of the domain configuration the server settings came from (0: typed in); not stored here. */
    public transient int mConfigId;
    public String mAddress;
    public int mPort;
    public int mFlags;
    public String mLogin;
    public String mPassword;
    public String mDomain;
    public String mClientCertAlias;
    /** The server's capabilities as the Samsung builds' last check read them (not stored). */
    public transient String mCapabilities;
    public long mCredentialKey = -1;

    /** Whether the outgoing server was given a login of its own at setup. */
    public transient boolean hasLogin;

    /** The OAuth credential, saved with the server. */
    public transient Credential mCredential;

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

    /** Whether the connection is secured (SSL or TLS). */
    public boolean isSecurityRequired() {
        return getSecurityType() != 0;
    }

    /** The connection's security flags: FLAG_SSL, FLAG_TLS or neither. */
    public int getSecurityType() {
        return mFlags & (FLAG_SSL | FLAG_TLS);
    }

    /** Sets the security part of the flags (FLAG_SSL, FLAG_TLS, FLAG_TRUST_ALL). */
    public void setSecurity(int securityFlags) {
        mFlags = (mFlags & ~SECURITY_MASK) | (securityFlags & SECURITY_MASK);
    }

    /** The security flags that a label of the security choices stands for. */
    public static int getSecurityFlags(Context context, String label) {
        int[] labels = {R.string.account_setup_incoming_security_ssl_label,
                R.string.account_setup_incoming_security_tls_label,
                R.string.account_setup_incoming_security_ssl_trust_certificates_label,
                R.string.account_setup_incoming_security_tls_trust_certificates_label};
        int[] flags = {FLAG_SSL, FLAG_TLS, FLAG_SSL | FLAG_TRUST_ALL, FLAG_TLS | FLAG_TRUST_ALL};
        for (int i = 0; i < labels.length; i++) {
            if (context.getString(labels[i]).equals(label)) {
                return flags[i];
            }
        }
        return FLAG_NONE;
    }

    /** The usual port of a protocol with these security flags. */
    public static int getDefaultPort(String protocol, int securityFlags) {
        boolean ssl = (securityFlags & FLAG_SSL) != 0;
        if (SCHEME_IMAP.equals(protocol)) {
            return ssl ? 993 : 143;
        } else if (SCHEME_POP3.equals(protocol)) {
            return ssl ? 995 : 110;
        } else if (SCHEME_SMTP.equals(protocol)) {
            return ssl ? 465 : (securityFlags & FLAG_TLS) != 0 ? 587 : 25;
        }
        return ssl ? 443 : 80;
    }

    /** The usual port of a protocol with the security a label of the choices stands for. */
    public static int getPortByLabel(Context context, String protocol, String label) {
        return getDefaultPort(protocol, getSecurityFlags(context, label));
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

    public static final Creator<HostAuth> CREATOR = new Creator<HostAuth>() {
        @Override
        public HostAuth createFromParcel(Parcel in) {
            HostAuth hostAuth = new HostAuth();
            hostAuth.mId = in.readLong();
            hostAuth.mProtocol = in.readString();
            hostAuth.mAddress = in.readString();
            hostAuth.mPort = in.readInt();
            hostAuth.mFlags = in.readInt();
            hostAuth.mLogin = in.readString();
            hostAuth.mPassword = in.readString();
            hostAuth.mDomain = in.readString();
            hostAuth.mClientCertAlias = in.readString();
            hostAuth.mCredentialKey = in.readLong();
            return hostAuth;
        }

        @Override
        public HostAuth[] newArray(int size) {
            return new HostAuth[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mProtocol);
        dest.writeString(mAddress);
        dest.writeInt(mPort);
        dest.writeInt(mFlags);
        dest.writeString(mLogin);
        dest.writeString(mPassword);
        dest.writeString(mDomain);
        dest.writeString(mClientCertAlias);
        dest.writeLong(mCredentialKey);
    }

    /** The largest message the sending server takes (its SIZE answer), 0 when it named none. */
    public transient int mMaxMessageSize;

    public static boolean isSSLOn(HostAuth hostAuth) {
        return isSsl(hostAuth.mFlags);
    }

    public static boolean canTrustAllCertificates(HostAuth hostAuth) {
        return hostAuth.shouldTrustAllServerCerts();
    }

    /** The flags as their names, for the log. */
    public String toFlagsString() {
        StringBuilder sb = new StringBuilder();
        if ((mFlags & FLAG_SSL) != 0) sb.append("SSL ");
        if ((mFlags & FLAG_TLS) != 0) sb.append("TLS ");
        if ((mFlags & FLAG_AUTHENTICATE) != 0) sb.append("AUTH ");
        if ((mFlags & FLAG_TRUST_ALL) != 0) sb.append("TRUST_ALL ");
        if ((mFlags & FLAG_OAUTH) != 0) sb.append("OAUTH ");
        return sb.toString().trim();
    }

    /** A copy of this server's settings, through its parcel form. */
    @Override
    public HostAuth clone() throws CloneNotSupportedException {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public boolean shouldTrustAllServerCerts() {
        return (mFlags & FLAG_TRUST_ALL) != 0;
    }

    public boolean shouldUseSsl() {
        return isSsl(mFlags);
    }

    public boolean isImapAccount() {
        return SCHEME_IMAP.equals(mProtocol);
    }

    public boolean isPop3Account() {
        return SCHEME_POP3.equals(mProtocol);
    }

    public boolean startsWithOfProtocol(String scheme) {
        return mProtocol != null && mProtocol.startsWith(scheme);
    }

    /** protocol://address:port, without the login, for the log. */
    public String toSimpleString() {
        return mProtocol + "://" + mAddress + ":" + mPort;
    }

    /**
     * Sets the server from a uri such as imap+ssl+://user:password@host:port: the protocol, the
     * security flags (ssl, tls, trustallcerts), the login and password, the address and the port
     * (the protocol's usual one when it names none).
     */
    public void setHostAuthFromString(String uri) {
        String[] parts = uri.split("://", 2);
        String[] scheme = parts[0].split("\\+");
        int flags = FLAG_NONE;
        for (int i = 1; i < scheme.length; i++) {
            if ("ssl".equalsIgnoreCase(scheme[i])) {
                flags |= FLAG_SSL;
            } else if ("tls".equalsIgnoreCase(scheme[i])) {
                flags |= FLAG_TLS;
            } else if ("trustallcerts".equalsIgnoreCase(scheme[i])) {
                flags |= FLAG_TRUST_ALL;
            }
        }
        String rest = parts.length > 1 ? parts[1] : "";
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            String userInfo = rest.substring(0, at);
            int colon = userInfo.indexOf(':');
            mLogin = colon < 0 ? userInfo : userInfo.substring(0, colon);
            mPassword = colon < 0 ? null : userInfo.substring(colon + 1);
            rest = rest.substring(at + 1);
        }
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            rest = rest.substring(0, slash);
        }
        int port = getDefaultPort(scheme[0], flags);
        int colon = rest.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(rest.substring(colon + 1));
            rest = rest.substring(0, colon);
        }
        setConnection(scheme[0], rest, port, flags);
    }

    /**
     * The server as the uri {@link #setHostAuthFromString(String)} reads:
     * protocol+flags://login:password@address:port, the flags ssl, tls and trustallcerts.
     */
    public String toUriString() {
        StringBuilder uri = new StringBuilder(mProtocol == null ? "" : mProtocol);
        if ((mFlags & FLAG_SSL) != 0) {
            uri.append("+ssl");
        }
        if ((mFlags & FLAG_TLS) != 0) {
            uri.append("+tls");
        }
        if ((mFlags & FLAG_TRUST_ALL) != 0) {
            uri.append("+trustallcerts");
        }
        if ((mFlags & SECURITY_MASK) != 0) {
            uri.append('+');
        }
        uri.append("://");
        if (mLogin != null) {
            uri.append(mLogin);
            if (mPassword != null) {
                uri.append(':').append(mPassword);
            }
            uri.append('@');
        }
        return uri.append(mAddress == null ? "" : mAddress).append(':').append(mPort).toString();
    }

    /**
     * The other builds' static form of {@link #setHostAuthFromString(String)}: a uri that is not well formed is
     * refused, and the server is left as it was.
     */
    public static void setHostAuthFromString(HostAuth auth, String uri) throws java.net.URISyntaxException {
        new java.net.URI(uri);
        auth.setHostAuthFromString(uri);
    }

    /** The server from getJSONObject's JSON (a backup's). */
    public void restoreFromJSON(org.json.JSONObject json) {
        restoreFromJSON(CONTENT_PROJECTION, json);
    }

    /**
     * As setHostAuthFromString(auth, uri), answering the service type the uri names (its protocol,
     * as the other builds' restore asks for it).
     */
    public static String setHostAuthFromString(Context context, HostAuth auth, String uri)
            throws java.net.URISyntaxException {
        setHostAuthFromString(auth, uri);
        return auth.mProtocol;
    }

    /** Whether the server is Yahoo's (its address yahoo.com or under it), as the Amazon setup syncs its contacts. */
    public boolean isYahooHosted() {
        if (mAddress == null) {
            return false;
        }
        String address = mAddress.toLowerCase(java.util.Locale.ROOT);
        return address.equals("yahoo.com") || address.endsWith(".yahoo.com");
    }
}
