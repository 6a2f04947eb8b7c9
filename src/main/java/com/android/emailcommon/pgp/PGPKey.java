package com.android.emailcommon.pgp;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.util.GregorianCalendar;

/**
 * What a new key pair is made of (PGPKeyManager.createKey): the user's address and name, a
 * comment, the passphrase that guards the secret key, the algorithm choice, the master key's
 * length, the expiry (null: none) and whether a revocation certificate is made with it.
 */
public class PGPKey {
    public String mUserId;
    public String mComment;
    public String mUsername;
    public String mPassphrase;
    public int mAlgChoice;
    public int mKeylen;
    public GregorianCalendar mExpiryDate;
    public boolean mBRevcertificate;

    public PGPKey(String userId, String comment, String username, String passphrase,
            int algChoice, int keylen, GregorianCalendar expiryDate, boolean revcertificate) {
        mUserId = userId;
        mComment = comment;
        mUsername = username;
        mPassphrase = passphrase;
        mAlgChoice = algChoice;
        mKeylen = keylen;
        mExpiryDate = expiryDate;
        mBRevcertificate = revcertificate;
    }

    /** A created key pair: its public and secret key rings. */
    public static class PGPKeyPairParams {
        private final PGPPublicKeyRing mPublicKeyRing;
        private final PGPSecretKeyRing mSecretKeyRing;

        public PGPKeyPairParams(PGPPublicKeyRing publicKeyRing, PGPSecretKeyRing secretKeyRing) {
            mPublicKeyRing = publicKeyRing;
            mSecretKeyRing = secretKeyRing;
        }

        public PGPPublicKeyRing getPublicKeyRing() {
            return mPublicKeyRing;
        }

        public PGPSecretKeyRing getSecretKeyRing() {
            return mSecretKeyRing;
        }
    }
}
