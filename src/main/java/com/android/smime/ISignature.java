package com.android.smime;

import android.content.Context;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Signing and verification of S/MIME messages ({@link SmimeSignature}), with the certificate
 * chains of the signers it has seen, kept per address and account.
 */
public interface ISignature {
    /** The signature algorithms that SmimeSignature names the digest of (it signs with the RSA ones). */
    public enum SignatureAlgorithm {
        RSA_SHA1,
        RSA_SHA256,
        RSA_SHA384,
        RSA_SHA512,
        DSA_SHA1,
        DSA_SHA256,
        RSASSA_PSS_SHA256
    }

    void saveCertificateChain(X509Certificate[] certificateChain, String emailAddress,
            Context context, long accountId) throws CertificateException;

    X509Certificate[] getCertificateChain(String emailAddress, Context context, long accountId)
            throws CertificateException;
}
