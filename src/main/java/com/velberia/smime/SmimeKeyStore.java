package com.velberia.smime;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The S/MIME identities installed on the device: the certificate setting installs each key pair
 * into the Android key store under its alias; RSA_KEY is the app's own key, no identity.
 */
public class SmimeKeyStore {
    private static final String APP_KEY_ALIAS = "RSA_KEY";

    /** Every installed identity that holds a private key and its X.509 certificate. */
    public SmimeKey[] getAllInstallPrivateKey(char[] password)
            throws GeneralSecurityException, IOException {
        KeyStore keyStore = load();
        List<SmimeKey> keys = new ArrayList<>();
        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
            String alias = aliases.nextElement();
            SmimeKey key = APP_KEY_ALIAS.equals(alias) ? null : read(keyStore, alias, password);
            if (key != null) {
                keys.add(key);
            }
        }
        return keys.toArray(new SmimeKey[0]);
    }

    /** The identity installed under the alias, or null; a key store that can't be read fails as a SmimeException. */
    public SmimeKey getPrivateKey(String alias, char[] password) {
        try {
            return read(load(), alias, password);
        } catch (GeneralSecurityException | IOException e) {
            throw new SmimeException(e.getMessage(), e);
        }
    }

    private static KeyStore load() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore;
    }

    private static SmimeKey read(KeyStore keyStore, String alias, char[] password)
            throws GeneralSecurityException {
        Key key = keyStore.getKey(alias, password);
        Certificate certificate = keyStore.getCertificate(alias);
        if (key instanceof PrivateKey && certificate instanceof X509Certificate) {
            Certificate[] chain = keyStore.getCertificateChain(alias);
            X509Certificate[] x509Chain = null;
            if (chain != null) {
                x509Chain = new X509Certificate[chain.length];
                for (int i = 0; i < chain.length; i++) {
                    x509Chain[i] = (X509Certificate) chain[i];
                }
            }
            return new SmimeKey((PrivateKey) key, (X509Certificate) certificate, x509Chain);
        }
        return null;
    }
}
