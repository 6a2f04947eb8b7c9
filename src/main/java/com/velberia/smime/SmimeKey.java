package com.velberia.smime;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** An installed S/MIME identity: its private key and its certificate. */
public class SmimeKey {
    private final PrivateKey mPrivateKey;
    private final X509Certificate mCertificate;
    private final X509Certificate[] mCertificateChain;

    public SmimeKey(PrivateKey privateKey, X509Certificate certificate) {
        this(privateKey, certificate, null);
    }

    /** An identity with the certificate chain the key store holds for it (its own certificate first). */
    public SmimeKey(PrivateKey privateKey, X509Certificate certificate, X509Certificate[] certificateChain) {
        mPrivateKey = privateKey;
        mCertificate = certificate;
        mCertificateChain = certificateChain;
    }

    /** The certificate chain, or null when the key store holds none. */
    public X509Certificate[] getCertificateChain() {
        return mCertificateChain;
    }

    public PrivateKey getPrivateKey() {
        return mPrivateKey;
    }

    public X509Certificate getCertificate() {
        return mCertificate;
    }
}
