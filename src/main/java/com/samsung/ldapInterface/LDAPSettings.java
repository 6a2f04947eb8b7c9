package com.samsung.ldapInterface;

import java.io.Serializable;

/**
 * The settings of one connection to a directory server, as the directory provider and the LDAP
 * account service fill them and the LDAP service connects with them (passed in a bundle).
 */
public class LDAPSettings implements Serializable {
    private String mLdapHost;
    private int mLdapPort = -1;
    private String mLdapUsername;
    private String mLdapPassword;
    private String mDN;
    private boolean mSSL;
    private boolean mAnonymous;
    /** Non-zero: any server certificate is trusted. */
    private int mTrustAll;
    /** The raw resource of the key store holding the certificates an SSL server is checked against. */
    private int mCertificatePath;

    public String getLdapHost() {
        return mLdapHost;
    }

    public void setLdapHost(String host) {
        mLdapHost = host;
    }

    public int getLdapPort() {
        return mLdapPort;
    }

    public void setLdapPort(int port) {
        mLdapPort = port;
    }

    public String getLdapUsername() {
        return mLdapUsername;
    }

    public void setLdapUsername(String username) {
        mLdapUsername = username;
    }

    public String getLdapPassword() {
        return mLdapPassword;
    }

    public void setLdapPassword(String password) {
        mLdapPassword = password;
    }

    /** The base of the searches (a distinguished name). */
    public String getDN() {
        return mDN;
    }

    public void setDN(String dn) {
        mDN = dn;
    }

    public boolean isSSL() {
        return mSSL;
    }

    public void setSSL(boolean ssl) {
        mSSL = ssl;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    public void setAnonymous(boolean anonymous) {
        mAnonymous = anonymous;
    }

    public int getTrustAll() {
        return mTrustAll;
    }

    public void setTrustAll(int trustAll) {
        mTrustAll = trustAll;
    }

    public int GetCertificatePath() {
        return mCertificatePath;
    }

    public void setCertificatePath(int rawResource) {
        mCertificatePath = rawResource;
    }
}
