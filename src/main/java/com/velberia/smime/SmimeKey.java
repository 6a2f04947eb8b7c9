package com.velberia.smime;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** An installed S/MIME identity: its private key and its certificate. */
public class SmimeKey {
    private final PrivateKey mPrivateKey;
    private final X509Certificate mCertificate;

    public SmimeKey(PrivateKey privateKey, X509Certificate certificate) {
        mPrivateKey = privateKey;
        mCertificate = certificate;
    }

    public PrivateKey getPrivateKey() {
        return mPrivateKey;
    }

    public X509Certificate getCertificate() {
        return mCertificate;
    }
}
