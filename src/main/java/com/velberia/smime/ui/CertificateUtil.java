/*
 * Reads a PKCS#12 file through a content resolver to get the first private key together with its
 * certificate. It also reads common names, builds an identifier from a certificate's serial number
 * and issuer, and parses a certificate from a stream.
 */
package com.velberia.smime.ui;

import android.content.ContentResolver;
import android.net.Uri;

import com.velberia.smime.cert.CertUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Fingerprint;

public class CertificateUtil {

    private static final String TAG = "CertificateUtil";

    public static PKCS12ParseInfo parsePKCS12Certificate(ContentResolver resolver, Uri uri,
            String password) throws KeyStoreException, NoSuchAlgorithmException, IOException,
            CertificateException, UnrecoverableKeyException {
        PKCS12ParseInfo info = null;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream inputStream = resolver.openInputStream(uri)) {
            // Loads the store with the given password, and try-with-resources closes the stream
            // even if loading fails. A null password throws before loading.
            keyStore.load(inputStream, password.toCharArray());
        }
        Enumeration<String> aliases = keyStore.aliases();
        for (String alias : Collections.list(aliases)) {
            // Each key is recovered with an empty password, not with the file password. An alias
            // that yields no key is skipped.
            PrivateKey pk = (PrivateKey) keyStore.getKey(alias, "".toCharArray());
            if (pk != null) {
                X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                if (cert != null) {
                    info = new PKCS12ParseInfo(alias, cert, pk);
                    // The first alias that has both a key and a certificate wins. If none does,
                    // the method returns null.
                    break;
                }
            }
        }
        return info;
    }

    public static class PKCS12ParseInfo {
        public String alias;

        public X509Certificate certificate;

        public PrivateKey privateKey;

        public PKCS12ParseInfo(String alias, X509Certificate cert, PrivateKey pk) {
            this.alias = alias;
            certificate = cert;
            privateKey = pk;
        }
    }

    public static String getSubjectCN(X509Certificate cert) {
        return CertUtil.subjectCN(cert);
    }

    public static String getIssuerCN(X509Certificate cert) {
        return CertUtil.issuerCN(cert);
    }

    public static String getUniqueId(X509Certificate cert) {
        // Concatenates the serial number bytes with the issuer DN string, encoded in the platform
        // default charset. Two certificates with the same serial and issuer therefore get the same
        // id.
        byte[] hash = Arrays.concatenate(cert.getSerialNumber().toByteArray(), cert.getIssuerDN()
                .getName().getBytes());
        return new Fingerprint(hash).toString();
    }

    public static X509Certificate getX509Certificate(InputStream stream)
            throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The stream is not closed here; the caller keeps ownership of it.
        return (X509Certificate) cf.generateCertificate(stream);
    }

}
