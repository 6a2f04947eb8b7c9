package com.samsung.ldapInterface;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;
import com.novell.ldap.LDAPSearchResults;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A connection of the LDAP service to a directory server (on the jldap client): plain or SSL,
 * where an SSL server is checked against the key store given as a stream (or trusted whatever its
 * certificate, when the settings say so), signed in with the settings' user or anonymously.
 */
public class LDAPConn {
    private final LDAPSettings mSettings;
    private InputStream mInputStream;
    private LDAPConnection mLc;

    public LDAPConn(LDAPService.LDAPClientInfo clientInfo) {
        mSettings = clientInfo.getLDAPSettings();
    }

    /** The key store (BKS) of the certificates an SSL server is checked against. */
    public void setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
    }

    public LDAPConnection getLc() {
        return mLc;
    }

    public void ldap_connect() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException,
            UnsupportedEncodingException, LDAPException, LDAPServiceException {
        mLc = mSettings.isSSL() ? new LDAPConnection(new LDAPJSSESecureSocketFactory(
                sslContext().getSocketFactory())) : new LDAPConnection();
        try {
            mLc.connect(mSettings.getLdapHost(), mSettings.getLdapPort());
        } catch (LDAPException e) {
            CertificateException certificateError = findCertificateError(e);
            if (certificateError != null) {
                throw new LDAPServiceException(e.getMessage(), certificateError);
            }
            throw e;
        }
        if (!mSettings.isAnonymous()) {
            String password = mSettings.getLdapPassword() == null ? "" : mSettings.getLdapPassword();
            mLc.bind(LDAPConnection.LDAP_V3, mSettings.getLdapUsername(), password.getBytes("UTF8"));
        }
    }

    public void ldap_disconnect() throws LDAPException {
        if (mLc != null) {
            mLc.disconnect();
        }
    }

    /** The server's naming contexts (the distinguished names a search can start from), read from its root entry. */
    public ArrayList<LDAPResponseData> ldap_getDNList() throws LDAPException {
        ArrayList<LDAPResponseData> list = new ArrayList<>();
        LDAPSearchResults results = mLc.search("", LDAPConnection.SCOPE_BASE, "(objectClass=*)",
                new String[] {"namingContexts"}, false);
        while (results.hasMore()) {
            LDAPEntry entry = results.next();
            LDAPAttribute attribute = entry.getAttribute("namingContexts");
            if (attribute != null) {
                LDAPResponseData data = new LDAPResponseData();
                data.setLdapArributeResponseData(attribute.getName(), attribute.getStringValueArray(),
                        entry.getDN());
                list.add(data);
            }
        }
        return list;
    }

    private SSLContext sslContext() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        TrustManager[] trustManagers;
        if (mSettings.getTrustAll() != 0) {
            trustManagers = new TrustManager[] {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
        } else {
            KeyStore keyStore = null;
            if (mInputStream != null) {
                keyStore = KeyStore.getInstance("BKS");
                try {
                    keyStore.load(mInputStream, null);
                } catch (java.io.IOException | CertificateException e) {
                    throw new KeyStoreException(e);
                }
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            trustManagers = factory.getTrustManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, null);
        return context;
    }

    private static CertificateException findCertificateError(Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof CertificateException) {
                return (CertificateException) cause;
            }
        }
        return null;
    }
}
