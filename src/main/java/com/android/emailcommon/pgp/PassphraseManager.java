package com.android.emailcommon.pgp;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPBEEncryptedData;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBEDataDecryptorFactoryBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBEKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.util.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Date;

/**
 * Keeps the keys' passphrases encrypted: OpenPGP password-based (symmetric, AES-256) encryption of
 * a content with a password, and its decryption.
 */
public class PassphraseManager {
    private static final Provider PROVIDER = new BouncyCastleProvider();

    /**
     * Encrypts the length bytes of in with the password into out (ASCII armored if asked), with an
     * integrity check packet if asked.
     */
    public static void encryptContent(OutputStream out, InputStream in, long length,
            char[] password, boolean armor, boolean withIntegrityCheck)
            throws NoSuchProviderException, IOException {
        java.io.ByteArrayOutputStream literal = new java.io.ByteArrayOutputStream();
        PGPLiteralDataGenerator literalGenerator = new PGPLiteralDataGenerator();
        OutputStream literalOut = literalGenerator.open(literal, PGPLiteralData.BINARY,
                PGPLiteralData.CONSOLE, length, new Date());
        Streams.pipeAll(in, literalOut);
        literalGenerator.close();
        byte[] bytes = literal.toByteArray();

        OutputStream target = armor ? new ArmoredOutputStream(out) : out;
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(
                new JcePGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                        .setWithIntegrityPacket(withIntegrityCheck)
                        .setSecureRandom(new SecureRandom()).setProvider(PROVIDER));
        generator.addMethod(new JcePBEKeyEncryptionMethodGenerator(password).setProvider(PROVIDER));
        try {
            OutputStream encrypted = generator.open(target, bytes.length);
            encrypted.write(bytes);
            encrypted.close();
        } catch (PGPException e) {
            throw new IOException(e);
        }
        if (armor) {
            target.close();
        }
    }

    /** Decrypts what encryptContent made with the password into out. */
    public void decryptContent(InputStream in, OutputStream out, char[] password)
            throws NoSuchProviderException, IOException, PGPException {
        PGPObjectFactory factory = new PGPObjectFactory(PGPUtil.getDecoderStream(in));
        Object object = factory.nextObject();
        PGPEncryptedDataList list = object instanceof PGPEncryptedDataList
                ? (PGPEncryptedDataList) object : (PGPEncryptedDataList) factory.nextObject();
        PGPPBEEncryptedData encrypted = (PGPPBEEncryptedData) list.get(0);
        InputStream clear = encrypted.getDataStream(new JcePBEDataDecryptorFactoryBuilder(
                new JcaPGPDigestCalculatorProviderBuilder().setProvider(PROVIDER).build())
                .setProvider(PROVIDER).build(password));
        PGPObjectFactory clearFactory = new PGPObjectFactory(clear);
        Object message = clearFactory.nextObject();
        if (message instanceof PGPCompressedData) {
            clearFactory = new PGPObjectFactory(((PGPCompressedData) message).getDataStream());
            message = clearFactory.nextObject();
        }
        Streams.pipeAll(((PGPLiteralData) message).getInputStream(), out);
        if (encrypted.isIntegrityProtected() && !encrypted.verify()) {
            throw new PGPException("the passphrase failed its integrity check");
        }
    }
}
