package com.android.emailcommon.pgp;

import android.content.Context;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Encrypts data to the recipients' public keys (AES-256 with an integrity packet, ZIP compressed),
 * signed with the sender's key where one is given, or signs it alone (a detached signature or
 * signed literal data). Result codes as the other operations: 2 done (reported as 1 with the
 * result), 3 failed, 4 no recipient key, 13 cancelled.
 */
public class PGPEncryptSign extends PGPOperation {
    private static final Provider PROVIDER = new BouncyCastleProvider();
    private static final int BUFFER_SIZE = 1 << 16;

    private final EncryptSignParams mParams;
    /** Encrypts without a signature, whatever signing key the parameters name. */
    private final boolean mFakeOp;
    private final boolean mSignOnly;
    private final PGPDatabase mDatabase;
    private boolean mDetached;

    public PGPEncryptSign(EncryptSignParams params, boolean fakeOp, boolean signOnly,
            Context context, PGPDatabase database) {
        mParams = params;
        mFakeOp = fakeOp;
        mSignOnly = signOnly;
        mDatabase = database;
    }

    public void setDetached(boolean detached) {
        mDetached = detached;
    }

    @Override
    public void run() {
        try {
            if (mSignOnly) {
                sign(mDetached);
            } else {
                encryptAndSign();
            }
        } catch (Exception e) {
            mUpdater.onResult(3, e, null);
        }
    }

    /** Encrypts the input to every recipient key into the output. */
    public int encryptAndSign() throws NoSuchProviderException, NoSuchAlgorithmException,
            SignatureException, IOException, PGPException, PGPKeyException {
        List<PGPPublicKey> keys = getRecipientKeys();
        if (keys.isEmpty()) {
            mUpdater.onResult(4, new PGPKeyException("no recipient key"), null);
            return 4;
        }
        PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(
                new JcePGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                        .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom())
                        .setProvider(PROVIDER));
        for (PGPPublicKey key : keys) {
            encryptor.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(key).setProvider(PROVIDER));
        }
        OutputStream out = mParams.isArmor()
                ? new ArmoredOutputStream(mParams.getOutputStream()) : mParams.getOutputStream();
        OutputStream encrypted = encryptor.open(out, new byte[BUFFER_SIZE]);
        PGPCompressedDataGenerator compressor =
                new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
        boolean signed = !mFakeOp && mParams.getSignKeyId() != 0;
        boolean done = writeLiteral(compressor.open(encrypted), signed ? newSigner() : null);
        compressor.close();
        encrypted.close();
        if (mParams.isArmor()) {
            out.close();
        }
        return report(done);
    }

    /** Signs the input: a signature alone when detached, else the data with its signature. */
    public int sign(boolean detached) throws NoSuchProviderException, NoSuchAlgorithmException,
            SignatureException, IOException, PGPException, PGPKeyException {
        PGPSignatureGenerator signer = newSigner();
        OutputStream out = mParams.isArmor()
                ? new ArmoredOutputStream(mParams.getOutputStream()) : mParams.getOutputStream();
        boolean done;
        if (detached) {
            done = copy(mParams.getInputStream(), null, signer);
            if (done) {
                signer.generate().encode(out);
            }
        } else {
            done = writeLiteral(out, signer);
        }
        if (mParams.isArmor()) {
            out.close();
        }
        return report(done);
    }

    private int report(boolean done) {
        if (!done) {
            mUpdater.onResult(13, null, null);
            return 13;
        }
        mUpdater.onResult(1, null, new PGPOperationResultData());
        return 2;
    }

    /** The keys named by id, and each named address's default key. */
    private List<PGPPublicKey> getRecipientKeys() throws IOException, PGPException {
        List<PGPPublicKey> keys = new ArrayList<PGPPublicKey>();
        if (mParams.getEncryptKeyIds() != null) {
            for (long keyId : mParams.getEncryptKeyIds()) {
                addKey(keys, keyId);
            }
        }
        if (mParams.getEncryptEmailIds() != null) {
            for (String emailId : mParams.getEncryptEmailIds()) {
                addKey(keys, mDatabase.getDefaultKeyIdByEmailId(emailId));
            }
        }
        return keys;
    }

    private void addKey(List<PGPPublicKey> keys, long keyId) throws IOException, PGPException {
        PGPPublicKey key = keyId == -1 ? null : mDatabase.getPublicKey(keyId);
        if (key != null && !keys.contains(key)) {
            keys.add(key);
        }
    }

    private PGPSignatureGenerator newSigner() throws IOException, PGPException, PGPKeyException {
        PGPSecretKey secretKey = mDatabase.getPrivateKey(mParams.getSignKeyId());
        if (secretKey == null) {
            throw new PGPKeyException("signing key not found");
        }
        PGPPrivateKey privateKey = secretKey.extractPrivateKey(
                mParams.getPassphrase() == null ? new char[0] : mParams.getPassphrase().toCharArray(),
                PROVIDER);
        PGPSignatureGenerator signer = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(
                secretKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256)
                .setProvider(PROVIDER));
        signer.init(PGPSignature.BINARY_DOCUMENT, privateKey);
        return signer;
    }

    /** The input as literal data into out, one-pass signed when a signer is given. */
    private boolean writeLiteral(OutputStream out, PGPSignatureGenerator signer)
            throws IOException, PGPException, SignatureException {
        if (signer != null) {
            signer.generateOnePassVersion(false).encode(out);
        }
        PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
        String fileName = mParams.getFileName() == null ? PGPLiteralData.CONSOLE : mParams.getFileName();
        Date date = mParams.getModificationDate() == null ? new Date() : mParams.getModificationDate();
        OutputStream literalOut = literal.open(out, PGPLiteralData.BINARY, fileName, date,
                new byte[BUFFER_SIZE]);
        boolean done = copy(mParams.getInputStream(), literalOut, signer);
        literal.close();
        if (done && signer != null) {
            signer.generate().encode(out);
        }
        return done;
    }

    /** Copies in to out (if any) through the signer (if any); false when cancelled. */
    private boolean copy(InputStream in, OutputStream out, PGPSignatureGenerator signer)
            throws IOException, SignatureException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = mParams.getInputDataSize();
        long read = 0;
        for (int n; (n = in.read(buffer)) >= 0; ) {
            if (!mSyncOp && mThread.isCancel()) {
                return false;
            }
            if (out != null) {
                out.write(buffer, 0, n);
            }
            if (signer != null) {
                signer.update(buffer, 0, n);
            }
            read += n;
            if (total > 0) {
                mUpdater.onProgressUpdate((int) Math.min(100, read * 100 / total));
            }
        }
        return true;
    }
}
