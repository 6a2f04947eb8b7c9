package com.android.emailcommon.pgp;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SignatureException;

/**
 * A key's revocation certificate, made when the key is created: the key revocation signature of
 * the public key by its own secret key, written ASCII armored to the given stream (which is closed
 * after).
 */
public class PGPRCertificate {
    private final String mPassphrase;
    private final OutputStream mOutputStream;

    /** The key is the one generaterevcert is given; its id and the key database are not needed. */
    public PGPRCertificate(String passphrase, long keyId, PGPDatabase database,
            OutputStream outputStream) {
        mPassphrase = passphrase;
        mOutputStream = outputStream;
    }

    public void generaterevcert(PGPPublicKey publicKey, PGPSecretKey secretKey)
            throws PGPException, IOException, SignatureException {
        PGPPrivateKey privateKey = secretKey.extractPrivateKey(mPassphrase.toCharArray(),
                new BouncyCastleProvider());
        PGPSignatureGenerator generator = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(
                publicKey.getAlgorithm(), HashAlgorithmTags.SHA256)
                .setProvider(new BouncyCastleProvider()));
        generator.init(PGPSignature.KEY_REVOCATION, privateKey);
        PGPSignature revocation = generator.generateCertification(publicKey);
        ArmoredOutputStream out = new ArmoredOutputStream(mOutputStream);
        revocation.encode(out);
        out.close();
        mOutputStream.close();
    }
}
