package com.android.smime;

import android.content.Context;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * The certificates the S/MIME layer reads: a recipient's, by address, in an account's store, and
 * the account's own, by its key-chain alias ({@link SmimeKeyStore} keeps them).
 */
public interface IKeyStore {

    Certificate getCertificate(String emailAddress, Context context, long dbAccountId)
            throws IllegalArgumentException, CertificateException;

    Certificate getAccountCertificate(Context context, String alias);
}
