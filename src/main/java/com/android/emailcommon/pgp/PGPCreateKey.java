/*
 * Generates an OpenPGP key with Bouncy Castle when run is called and reports the outcome through
 * the updater inherited from PGPOperation. The constructor only stores the choices; run builds
 * either one key ring whose single key carries the usage flags, or a certifying and signing master
 * key plus an encryption subkey. Both paths put the same algorithm preferences and an optional
 * expiry, rounded up to whole days, into the self-signature. A revocation certificate goes under
 * the external-storage openpgp/rc folder, on request for the single key and always for the master
 * path. Success is reported with code 2 from the creating method; checked failures are reported
 * from run with code 3.
 */
package com.android.emailcommon.pgp;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@SuppressWarnings("unused")
public class PGPCreateKey extends PGPOperation {

    /**
     * Computed once at class load from the external storage directory; createRevStoragelocation
     * makes sure the folder exists before files are written there.
     */
    private static String KEY_REV_FILEPATH = Environment
            .getExternalStorageDirectory() + "/openpgp/rc/";
    /**
     * Holds 86400, the seconds in a day; multiplied by a day count it gives the expiration time in
     * seconds that setKeyExpirationTime expects.
     */
    private static int NO_MINUTES_IN_DAY = 24 * 60 * 60;
    private PGPDatabase mDatabase;
    private int mAlgChoice;
    private String mUserId;
    private String mPassphrase;
    private int mKeyLength;
    private GregorianCalendar mExpiryDate;
    private PGPKey.PGPKeyPairParams mKeypair;
    private boolean mIsMasterkey;
    private boolean mIsGencertificate;
    private PGPKeyPair mMasterkeyPair;
    private PGPKeyPair mSubkeyPair;
    /**
     * Written into the hashed self-signature subpackets in this order, which OpenPGP reads as most
     * preferred first.
     */
    private static final int[] PREFERRED_SYMMETRIC_ALGORITHMS = new int[] {
            SymmetricKeyAlgorithmTags.AES_256, SymmetricKeyAlgorithmTags.TRIPLE_DES,
            SymmetricKeyAlgorithmTags.CAST5 };
    private static final int[] PREFERRED_HASH_ALGORITHMS = new int[] {
            HashAlgorithmTags.SHA1, HashAlgorithmTags.SHA256 };
    private static final int[] PREFERRED_COMPRESSION_ALGORITHMS = new int[] {
            CompressionAlgorithmTags.ZIP, CompressionAlgorithmTags.ZLIB };

    /**
     * Only stores arguments and opens a PGPDatabase; no key work happens until run. alg 1 means
     * RSA and 2 DSA, and brevcert only affects the single-key path.
     */
    public PGPCreateKey(Context context, int alg, String userId,
            String passphrase, GregorianCalendar expiry, int keylength, boolean ismasterkeypair, boolean brevcert) {
        mDatabase = new PGPDatabase(context);
        mAlgChoice = alg;
        mUserId = userId;
        mPassphrase = passphrase;
        mKeyLength = keylength;
        mExpiryDate = expiry;
        mIsMasterkey = ismasterkeypair;
        mIsGencertificate = brevcert;
    }

    @Override
    public void run() {
        // The nested tries together cover the checked exceptions the create methods declare;
        // unchecked exceptions, such as a key length the provider rejects, leave run without any
        // callback.
        Exception ex;
        try {
            ex = null;
            try {
                if (mIsMasterkey) {
                    createMasterSubKeys();
                } else {
                    createKeys();
                }
            } catch (SignatureException e) {
                ex = e;
                e.printStackTrace();

            } catch (IOException e) {
                ex = e;
                e.printStackTrace();
            } catch (PGPKeyException e) {
                ex = e;
                e.printStackTrace();
            }

        } catch (NoSuchAlgorithmException e) {
            ex = e;
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            ex = e;
            e.printStackTrace();
        } catch (PGPException e) {
            ex = e;
            e.printStackTrace();
        }
        // Only failures are reported here; on success the create method has already called
        // onResult with code 2.
        if (ex != null) {
            ex.printStackTrace();
            mUpdater.onResult(3, ex, null);
        }
    }

    /**
     * Builds one key that carries all four usage flags, or only certify and sign for DSA.
     * mAlgChoice 1 selects RSA, 2 selects DSA,
     * and any other value throws PGPKeyException. mPassphrase must be non-null.
     */
    public void createKeys() throws NoSuchAlgorithmException, PGPException,
            NoSuchProviderException, IOException, SignatureException,
            PGPKeyException {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator keyGen = null;
        int returnvalue = 2;
        Bundle returnData = new Bundle();
        Exception ex = null;
        int algorithm = 0;
        switch (mAlgChoice) {
        case 1:
            keyGen = KeyPairGenerator.getInstance("RSA",
                    new BouncyCastleProvider());
            keyGen.initialize(mKeyLength, new SecureRandom());
            algorithm = PublicKeyAlgorithmTags.RSA_GENERAL;
            break;
        case 2:
            keyGen = KeyPairGenerator.getInstance("DSA",
                    new BouncyCastleProvider());
            keyGen.initialize(mKeyLength, new SecureRandom());
            algorithm = PublicKeyAlgorithmTags.DSA;
            break;
        }
        // keyGen stays null for any mAlgChoice other than 1 or 2.
        if (keyGen == null) {
            throw new PGPKeyException("keygen is null");
        }

        // Creation time is now; the expiry below is counted from this same timestamp, read back
        // from the public key.
        PGPKeyPair keyPair = new PGPKeyPair(algorithm, keyGen.generateKeyPair(), new Date());
        PGPSignatureSubpacketGenerator hashedPacketsGen = new PGPSignatureSubpacketGenerator();
        PGPSignatureSubpacketGenerator unhashedPacketsGen = new PGPSignatureSubpacketGenerator();
        // DSA can only sign, so its key gets certify and sign only; RSA also gets both encryption
        // flags.
        int keyFlags = KeyFlags.CERTIFY_OTHER | KeyFlags.SIGN_DATA;
        if (algorithm != PublicKeyAlgorithmTags.DSA) {
            keyFlags |= KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE;
        }
        hashedPacketsGen.setKeyFlags(true, keyFlags);
        hashedPacketsGen.setPreferredSymmetricAlgorithms(true,
                PREFERRED_SYMMETRIC_ALGORITHMS);
        hashedPacketsGen.setPreferredCompressionAlgorithms(true,
                PREFERRED_COMPRESSION_ALGORITHMS);
        hashedPacketsGen.setPreferredHashAlgorithms(true,
                PREFERRED_HASH_ALGORITHMS);
        // Without an expiry date no expiration subpacket is added. Otherwise the day count is
        // rounded up: an expiry 36 hours after creation gives 2 days, which is 172800 seconds.
        long numDays = 0;
        if (mExpiryDate != null) {
            GregorianCalendar creationDate = new GregorianCalendar();
            creationDate.setTime(keyPair.getPublicKey().getCreationTime());
            GregorianCalendar expiryDate = mExpiryDate;
            numDays = getNumDaysBetween(creationDate, expiryDate);
            hashedPacketsGen.setKeyExpirationTime(true, NO_MINUTES_IN_DAY
                    * numDays);
        }

        // certification type, keyPair, id string, CAST5, password,
        // hashed packets, unhashed packets, random
        PGPKeyRingGenerator keyRingGen = new PGPKeyRingGenerator(
                PGPSignature.POSITIVE_CERTIFICATION, keyPair, mUserId,
                SymmetricKeyAlgorithmTags.CAST5, mPassphrase.toCharArray(),
                true, hashedPacketsGen.generate(),
                unhashedPacketsGen.generate(), new SecureRandom(),
                new BouncyCastleProvider());
        // The secret ring's key is protected with CAST5 under mPassphrase, with the SHA-1 check
        // that the true flag selects; the public ring carries the same key and its positive
        // self-certification for mUserId.
        PGPSecretKeyRing secKeyRing = keyRingGen.generateSecretKeyRing();
        PGPPublicKeyRing pubKeyRing = keyRingGen.generatePublicKeyRing();
        PGPKey.PGPKeyPairParams keyparams = new PGPKey.PGPKeyPairParams(pubKeyRing,
                secKeyRing);
        PGPSecretKey seckey = secKeyRing.getSecretKey();
        // Creates the folder and an empty target file first; PGPRCertificate then writes the
        // revocation certificate for this key through the stream, using the same passphrase and
        // the database opened in the constructor.
        if (mIsGencertificate) {
            createRevStoragelocation();
            String filename = generatefilenameFromkeyPair(keyPair);
            OutputStream outstream = new FileOutputStream(filename);
            PGPRCertificate revcert = new PGPRCertificate(mPassphrase,
                    keyPair.getKeyID(), mDatabase, outstream);
            revcert.generaterevcert(keyPair.getPublicKey(), seckey);
        }

        // Success always reports code 2 with a null exception, and the bundle repeats that code
        // under "errorvalue"; the key rings are also kept in mKeypair.
        PGPOperationResultData res = new PGPOperationResultData();
        res.mPgpOperation = 1;
        returnData.putInt("errorvalue", returnvalue);
        returnData.putInt("Status", 1);
        res.mMsg = returnData;
        mKeypair = keyparams;
        res.mKeypair = keyparams;
        mUpdater.onResult(returnvalue, ex, res);

    }

    /**
     * mkdir creates only the last path element, so the openpgp folder must be made before its rc
     * child; folders that already exist are left as they are.
     */
    private void createRevStoragelocation() {
        File pgpfolder = new File(
                Environment.getExternalStorageDirectory() + "/openpgp");
        File revFile = new File(KEY_REV_FILEPATH);
        if (!pgpfolder.exists()) {
            pgpfolder.mkdir();
        }

        if (!revFile.exists()) {
            revFile.mkdir();
        }
    }

    /**
     * Picks the generator exactly as createKeys does and hands it to generateMKeyPair, which also
     * reports the result.
     */
    public void createMasterSubKeys() throws NoSuchAlgorithmException,
            PGPException, NoSuchProviderException, IOException,
            SignatureException, PGPKeyException {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator keyGen = null;
        int algorithm = 0;
        switch (mAlgChoice) {
        case 1:
            keyGen = KeyPairGenerator.getInstance("RSA",
                    new BouncyCastleProvider());
            keyGen.initialize(mKeyLength, new SecureRandom());
            algorithm = PublicKeyAlgorithmTags.RSA_GENERAL;
            break;
        case 2:
            keyGen = KeyPairGenerator.getInstance("DSA",
                    new BouncyCastleProvider());
            keyGen.initialize(mKeyLength, new SecureRandom());
            algorithm = PublicKeyAlgorithmTags.DSA;
            break;
        }

        if (keyGen == null) {
            throw new PGPKeyException("keyGen is null");
        }

        generateMKeyPair(algorithm, keyGen);

    }

    /**
     * The subkey comes from the same generator and algorithm as the master key, except that a
     * DSA master key gets an ElGamal subkey. The master
     * key certifies and signs, and the subkey encrypts.
     */
    private void generateMKeyPair(int algorithm, KeyPairGenerator keyGen)
            throws PGPException, NoSuchProviderException, IOException,
            NoSuchAlgorithmException, SignatureException, PGPKeyException {
        // Stays 0 when there is no expiry date. The subkey below then gets an expiration of 0
        // seconds, which OpenPGP reads as no expiry.
        long numDays = 0;

        PGPKeyPair keypair = new PGPKeyPair(algorithm, keyGen.generateKeyPair(), new Date());

        if (keypair != null) {

            // Wraps the new pair in a passphrase-protected secret key with an empty user ID. It is
            // used to recover the private key below and, as revkey, to make the revocation
            // certificate.
            PGPSecretKey seckey = new PGPSecretKey(
                    PGPSignature.DEFAULT_CERTIFICATION, keypair, "",
                    SymmetricKeyAlgorithmTags.CAST5,
                    mPassphrase.toCharArray(), false, null, null,
                    new SecureRandom(), new BouncyCastleProvider());
            PGPSecretKey revkey = seckey;

            /**
             * Get the values from the generated Secret Key
             */
            PGPPublicKey temppubkey = seckey.getPublicKey();
            // Rebuilt from algorithm, key material and creation time only, so the master key
            // enters the ring without the empty-ID certification that seckey carries.
            PGPPublicKey masterpubkey = new PGPPublicKey(
                    temppubkey.getAlgorithm(), temppubkey.getKey(new BouncyCastleProvider()), temppubkey.getCreationTime());
            PGPPrivateKey masterPrivateKey = seckey
                    .extractPrivateKey(mPassphrase.toCharArray(),
                            new BouncyCastleProvider());
            // If no private key is recovered, the method ends without calling the updater, so run
            // reports neither success nor failure.
            if (masterPrivateKey != null) {
                mMasterkeyPair = new PGPKeyPair(masterpubkey,
                        masterPrivateKey);
                PGPSignatureSubpacketGenerator hashedPacketsGen = new PGPSignatureSubpacketGenerator();
                PGPSignatureSubpacketGenerator unhashedPacketsGen = new PGPSignatureSubpacketGenerator();
                // The master key only certifies and signs; encryption goes to the subkey added
                // below.
                int keyFlags = KeyFlags.CERTIFY_OTHER | KeyFlags.SIGN_DATA;
                hashedPacketsGen.setKeyFlags(true, keyFlags);
                if (mExpiryDate != null) {
                    GregorianCalendar creationDate = new GregorianCalendar();
                    creationDate.setTime(keypair.getPublicKey()
                            .getCreationTime());
                    GregorianCalendar expiryDate = mExpiryDate;
                    numDays = getNumDaysBetween(creationDate, expiryDate);
                    hashedPacketsGen.setKeyExpirationTime(true,
                            NO_MINUTES_IN_DAY * numDays);
                }
                hashedPacketsGen.setPreferredSymmetricAlgorithms(true,
                        PREFERRED_SYMMETRIC_ALGORITHMS);
                hashedPacketsGen.setPreferredCompressionAlgorithms(true,
                        PREFERRED_COMPRESSION_ALGORITHMS);
                hashedPacketsGen.setPreferredHashAlgorithms(true,
                        PREFERRED_HASH_ALGORITHMS);
                PGPKeyRingGenerator keyringGen = new PGPKeyRingGenerator(
                        PGPSignature.POSITIVE_CERTIFICATION, mMasterkeyPair,
                        mUserId, SymmetricKeyAlgorithmTags.CAST5,
                        mPassphrase.toCharArray(), true, hashedPacketsGen.generate(),
                        unhashedPacketsGen.generate(), new SecureRandom(),
                        new BouncyCastleProvider());

                // DSA cannot encrypt, so a DSA master gets an ElGamal subkey of the same length;
                // an RSA master gets a second RSA pair from the same generator and size.
                if (algorithm == PublicKeyAlgorithmTags.DSA) {
                    KeyPairGenerator elgKeyGen = KeyPairGenerator.getInstance("ELGAMAL",
                            new BouncyCastleProvider());
                    elgKeyGen.initialize(mKeyLength, new SecureRandom());
                    mSubkeyPair = generateSubKeyPair(
                            PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT, elgKeyGen);
                } else {
                    mSubkeyPair = generateSubKeyPair(algorithm, keyGen);
                }
                PGPSignatureSubpacketGenerator hashedPacketsGen1 = new PGPSignatureSubpacketGenerator();
                PGPSignatureSubpacketGenerator unhashedPacketsGen1 = new PGPSignatureSubpacketGenerator();
                keyFlags = KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE;
                hashedPacketsGen1.setKeyFlags(true, keyFlags);

                // Reuses the master key's day count; OpenPGP counts it from the subkey's own
                // creation time.
                hashedPacketsGen1.setKeyExpirationTime(true, NO_MINUTES_IN_DAY
                        * numDays);
                keyringGen.addSubKey(mSubkeyPair, hashedPacketsGen1.generate(),
                        unhashedPacketsGen1.generate());
                // Both rings are generated after addSubKey, so each carries the master key
                // together with its encryption subkey.
                PGPSecretKeyRing secretKeyRing = keyringGen
                        .generateSecretKeyRing();
                PGPPublicKeyRing publicKeyRing = keyringGen
                        .generatePublicKeyRing();

                Bundle returnData = new Bundle();
                int returnvalue = 2;

                PGPKey.PGPKeyPairParams keyparams = new PGPKey.PGPKeyPairParams(
                        publicKeyRing, secretKeyRing);
                // Unlike createKeys, this path always writes a revocation certificate, whatever
                // mIsGencertificate says; the file is named from the master pair's key ID and the
                // certificate is made from the original secret key.
                createRevStoragelocation();
                String filename = generatefilenameFromkeyPair(mMasterkeyPair);
                OutputStream outstream = new FileOutputStream(filename);
                PGPRCertificate revcert = new PGPRCertificate(mPassphrase,
                        revkey.getKeyID(), mDatabase, outstream);

                revcert.generaterevcert(revkey.getPublicKey(), revkey);

                PGPOperationResultData res = new PGPOperationResultData();
                res.mPgpOperation = 1;
                returnData.putInt("errorvalue", returnvalue);
                returnData.putInt("Status", 1);
                res.mMsg = returnData;
                mKeypair = keyparams;
                res.mKeypair = keyparams;
                mUpdater.onResult(returnvalue, null, res);
            }
        }

    }

    /**
     * Stamps the pair with the current time as its creation date; the key material comes from
     * whatever generator is passed.
     */
    private PGPKeyPair generateSubKeyPair(int algorithm, KeyPairGenerator keyGen)
            throws PGPException, NoSuchProviderException {
        PGPKeyPair keypair = new PGPKeyPair(algorithm, keyGen.generateKeyPair(), new Date());
        return keypair;
    }

    /**
     * The name is the revocation folder, then the user ID with angle brackets turned into spaces
     * and trimmed, then "0x", the short key ID and " rev.asc". For user ID "Key (k)" written with
     * angle brackets and short ID 0000ABCD, the name ends in "Key  k0x0000ABCD rev.asc".
     */
    private String generatefilenameFromkeyPair(PGPKeyPair keypair)
            throws IOException {
        PGPPublicKey pubkey = keypair.getPublicKey();
        String tempfile = mUserId.replace('<', ' ').replace('>', ' ').trim();
        long keyId = pubkey.getKeyID();
        String filename = KEY_REV_FILEPATH;
        String fingerprint = getSmallFingerPrint(keyId);
        tempfile = tempfile.concat("0x" + fingerprint + " rev.asc");
        filename = filename.concat(tempfile);
        File file = new File(filename);
        // Deleting first means createNewFile leaves a fresh empty file, which the caller then
        // writes through a new stream.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return filename;

    }

    /**
     * Keeps the low 32 bits of the key ID as upper-case hex, padded to 8 digits; for
     * 0x123456780000ABCDL the result is "0000ABCD".
     */
    public String getSmallFingerPrint(long keyId) {

        String fingerPrint = Long.toHexString(0xFFFFFFFFL & keyId)
                .toUpperCase(Locale.US);
        while (fingerPrint.length() < 8) {
            fingerPrint = "0" + fingerPrint;
        }
        return fingerPrint;
    }

    /**
     * Returns the whole days from first to second, rounded up. Integer division gives the full
     * 24-hour periods, and the loop adds one calendar day while tmp still lies before second. For
     * 36 hours, division gives 1, tmp moves to 48 hours, so 2 is returned; equal times give 0.
     */
    private static long getNumDaysBetween(GregorianCalendar first,
            GregorianCalendar second) {
        GregorianCalendar tmp = new GregorianCalendar();
        tmp.setTime(first.getTime());
        long numDays = (second.getTimeInMillis() - first.getTimeInMillis())
                / 1000 / 86400;
        // Steps in calendar days rather than fixed milliseconds, so a day made shorter or longer
        // by a daylight-saving change still counts once.
        tmp.add(GregorianCalendar.DATE, (int) numDays);
        while (tmp.before(second)) {
            tmp.add(GregorianCalendar.DATE, 1);
            numDays++;
        }
        return numDays;
    }
}
