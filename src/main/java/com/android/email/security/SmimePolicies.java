package com.android.email.security;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.smime.ICrypto;
import com.android.smime.ISignature;

/**
 * The S/MIME algorithms that an account's Exchange server policy requires. This program sends no
 * provisioning (its policy table holds no S/MIME rules), so no policy requires one and the
 * account's own choice applies ({@link SmimeController#getSignatureAlgorithm}).
 */
public class SmimePolicies {
    public static SmimePolicies instance(Context context, Account account) {
        return new SmimePolicies();
    }

    /** The signing algorithm the policy requires; null when it requires none. */
    public ISignature.SignatureAlgorithm getRequireSignedSmimeAlgorithm() {
        return null;
    }

    /** Whether the account's server sets S/MIME policies at all: none does here. */
    public boolean policiesExists() {
        return false;
    }

    /** Whether the policy requires each message to be signed; no policy does here. */
    public boolean isRequireSignedSmimeMessages() {
        return false;
    }

    /** Whether the policy requires each message to be encrypted; no policy does here. */
    public boolean isRequireEncryptedSmimeMessages() {
        return false;
    }

    /** The encryption algorithm the policy requires; null when it requires none. */
    public ICrypto.CryptoAlgorithm getRequireEncryptionSmimeAlgorithm() {
        return null;
    }
}
