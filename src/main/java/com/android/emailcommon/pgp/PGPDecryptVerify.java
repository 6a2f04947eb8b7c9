/*
 * Decrypts a PGP message read from the parameters' input stream. It unwraps any compression,
 * checks an attached, one-pass or detached signature against public keys in the database, and
 * writes the literal data to the parameters' output stream. run dispatches on mVerifySignOnly and
 * turns the listed checked exceptions into a single report with code 3. decryptAndVerify reads
 * packets in a fixed order: the encrypted-data list, the private key unlock, the decrypted stream,
 * compressed data, the signature list, the literal data, then the trailing signatures. Progress,
 * outcome flags and cancellation go through the inherited mUpdater, mSyncOp and mThread.
 */
package com.android.emailcommon.pgp;

import android.content.Context;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.SignatureException;
import java.util.Iterator;

public class PGPDecryptVerify extends PGPOperation
{

    /**
     * Supplies the secret key that opens the message and the public keys used to check signatures.
     */
    private PGPDatabase         mdatabase;

    /**
     * Supplies the input, output and detached-signature streams, the secret key ID, the passphrase
     * and the input size.
     */
    private DecryptVerifyParams mParams;

    /**
     * When true, run calls verifySign instead of decryptAndVerify.
     */
    private boolean             mVerifySignOnly = false;

    PGPDecryptVerify(DecryptVerifyParams params, boolean VerifySignOnly,
            Context mctxt, PGPDatabase database)
    {
        mParams = params;
        mVerifySignOnly = VerifySignOnly;
        mdatabase = database;
    }

    @Override
    public void run()
    {

        // Holds whichever listed exception was caught, so that one report is sent after the catch
        // blocks. Other runtime exceptions are not caught here and propagate out of run without a
        // report.
        Exception ex = null;
        try
        {
            if (mVerifySignOnly)
                verifySign();
            else
                decryptAndVerify();

        }
        catch (NoSuchProviderException e)
        {
            ex = e;
            e.printStackTrace();
        }
        catch (IOException e)
        {
            ex = e;
            e.printStackTrace();
        }
        catch (PGPException e)
        {
            ex = e;
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            ex = e;
            e.printStackTrace();
        }
        catch (SignatureException e)
        {
            ex = e;
            e.printStackTrace();
        }
        catch (PGPKeyException e)
        {
            ex = e;
            e.printStackTrace();
        }
        // A failure is reported once, with code 3, the exception and no result data. A normal run
        // has already reported from decryptAndVerify.
        if (ex != null)
        {
            ex.printStackTrace();

            mUpdater.onResult(3, ex, null);

        }

    }

    public void verifySign() throws IOException, SignatureException,
            PGPException, PGPKeyException
    {

    }

    public int decryptAndVerify() throws IOException,
            NoSuchProviderException, PGPException, SignatureException,
            PGPKeyException
    {
        // Registers the Bouncy Castle provider with the JCA. A repeated call leaves an already
        // installed provider in place.
        Security.addProvider(new BouncyCastleProvider());
        // getDecoderStream strips ASCII armor when it is present, so both armored and binary input
        // reach the packet factory.
        InputStream in = PGPUtil.getDecoderStream(mParams.getInputStream());

        PGPObjectFactory pgpF = new PGPObjectFactory(in);

        PGPEncryptedDataList enc = null;

        // These flags end up in the result object. isSigned and isCompressed can also be set
        // later, when inner packets are found.
        boolean isCompressed = false;
        boolean isSigned = false;
        boolean isEncrypted = false;
        boolean onePassSign = false;
        boolean isDetachedSignature = false;
        boolean isSignKeyExists = false;
        boolean isSecKeyExists = false;

        Object obj = pgpF.nextObject();

        // the first object might be a PGP marker packet
        if (obj instanceof PGPEncryptedDataList)
        {
            isEncrypted = true;
            enc = (PGPEncryptedDataList) obj;
        }
        else if (obj instanceof PGPCompressedData)
        {
            isCompressed = true;
        }
        else if ((obj instanceof PGPSignatureList)
                || (obj instanceof PGPOnePassSignatureList))
        {
            isSigned = true;

        }
        else
        {
            // Only an encrypted-data list is accepted as the second packet. Anything else leaves
            // enc null, and the check below rejects the input.
            Object next = pgpF.nextObject();
            if (next instanceof PGPEncryptedDataList)
                enc = (PGPEncryptedDataList) next;
        }

        if (enc == null && !isCompressed && !isSigned)
        {
            throw new PGPException("invalid content");
        }

        // retval keeps its initial value of 2 throughout and is what the method returns.
        int retval = 2;
        PGPPrivateKey sKey = null;
        PGPPublicKeyEncryptedData pbe = null;
        // A top-level signature list means the message is signed but not encrypted. No private key
        // is needed, so the key search is skipped.
        if (!isSigned)
        {

            Iterator it = null;

            if (enc != null)
            {
                it = enc.getEncryptedDataObjects();
            }

            // Takes the first public-key-encrypted entry whose key ID equals the configured secret
            // key ID. Entries for other recipients and non-public-key entries are skipped. With no
            // encrypted list the iterator stays null and the loop does not run.
            while (retval == 2 && (it != null)
                    && it.hasNext())
            {

                Object encData = it.next();
                if (!(encData instanceof PGPPublicKeyEncryptedData))
                    continue;
                pbe = (PGPPublicKeyEncryptedData) encData;

                if (pbe.getKeyID() != mParams.getSecretKeyId())
                    continue;
                // secret key
                PGPSecretKey pgpSecKey = mdatabase.getPrivateKey(mParams
                        .getSecretKeyId());
                // If a matching recipient's secret key is missing from the database, the method
                // fails at once instead of trying further entries.
                if (pgpSecKey == null)
                    throw new PGPKeyException("secret key for content not found");
                isSecKeyExists = true;

                try
                {
                    // A wrong passphrase makes extractPrivateKey throw PGPException. It is
                    // rethrown as PGPKeyException carrying error code 29.
                    sKey = pgpSecKey.extractPrivateKey(mParams.getPassphrase()
                            .toCharArray(), new BouncyCastleProvider());
                }
                catch (PGPException e)
                {
                    PGPKeyException ex = new PGPKeyException(e.getMessage());
                    ex.setErrorcode(29);
                    throw ex;
                }

                // Stops at the first matching entry, so pbe stays the entry the key was unlocked
                // for.
                break;

            }

            // sKey is still null here when no entry named the configured key ID. The message is
            // then rejected before any output is written.
            if (sKey == null)
                throw new PGPKeyException(
                        "secret key for content not found, password is wrong");
        }

        PGPSignature signature = null;
        PGPPublicKey signatureKey = null;
        PGPOnePassSignature onePassSig = null;
        int signatureIndex = -1;

        PGPCompressedData cData = null;
        PGPObjectFactory pgpFact = null;

        boolean isSignVerified = false;
        boolean isInegCheckPassed = true;

        // For a signed-only message the outer factory is already positioned after the signature
        // list, so the same factory supplies the data packets.
        if (isSigned)
            pgpFact = pgpF;

        String outFileName = null;
        Object message;

        // In the encrypted path pbe is non-null, because sKey can only have been set inside the
        // loop after pbe was assigned.
        if (!isSigned)
        {
            // try to get data stream
            InputStream clear = pbe.getDataStream(sKey,
                    new BouncyCastleProvider());

            // The decrypted stream is parsed as packets. If it is not compressed, this factory
            // supplies every remaining packet.
            PGPObjectFactory plainFact = new PGPObjectFactory(clear);

            message = plainFact.nextObject();
            if (message instanceof PGPCompressedData)
            {
                cData = (PGPCompressedData) message;
                isCompressed = true;
            }
            else
            {
                pgpFact = plainFact;
            }
        }
        else
            message = obj;

        // cData is set only when the decrypted content was compressed. The compressed stream then
        // gets its own factory, which replaces pgpFact for the signature and literal packets that
        // follow.
        if (isCompressed && (cData != null))
        {
            InputStream comprsdStream = new BufferedInputStream(
                    cData.getDataStream());
            pgpFact = new PGPObjectFactory(comprsdStream);
            message = pgpFact.nextObject();
        }

        // This handles signature packets placed before the data. The first signature whose key ID
        // maps to a valid public key in the database is chosen. For a list of three where only the
        // second key is known, signatureIndex ends at 1. If no key is known, signature is null,
        // isSignKeyExists is false, and the data is still written but left unverified.
        if (message instanceof PGPSignatureList)
        {
            isSigned = true;
            PGPSignatureList sigList = (PGPSignatureList) message;
            int i = 0, size = sigList.size();
            while (i < size)
            {
                signature = sigList.get(i);

                signatureKey = mdatabase.getValidPublicKey(signature.getKeyID());

                if (signatureKey != null)
                {
                    signatureIndex = i;
                    break;
                }
                else
                {
                    signature = null;
                }

                i++;
            }

            if (signature != null)
            {
                isSignKeyExists = true;
                // initVerify must come before the update calls made while the literal data is
                // copied.
                signature.initVerify(signatureKey, new BouncyCastleProvider());
            }
            else
            // not found
            {
                isSignKeyExists = false;
            }

            // Advances past the signature list to the packet holding the data. The result is null
            // when the signatures carry no data.
            message = pgpFact.nextObject();
        }
        else if (message instanceof PGPOnePassSignatureList)
        {
            // One-pass headers precede the data, and the full signatures follow it. signatureIndex
            // records which header matched, so the same position can later be read from the
            // trailing signature list.
            isSigned = true;
            onePassSign = true;
            PGPOnePassSignatureList sigList = (PGPOnePassSignatureList) message;
            int i = 0, size = sigList.size();
            while (i < size)
            {
                onePassSig = sigList.get(i);

                signatureKey = mdatabase.getValidPublicKey(onePassSig.getKeyID());
                if (signatureKey != null)
                {
                    signatureIndex = i;
                    break;
                }
                else
                    onePassSig = null;

                i++;
            }

            if (onePassSig != null)
            {
                isSignKeyExists = true;

                // From here on, each data block is passed to onePassSig.update before the trailing
                // signature is checked.
                onePassSig.initVerify(signatureKey, new BouncyCastleProvider());
            }
            else
            // not found
            {
                isSignKeyExists = false;

            }

            message = pgpFact.nextObject();
        }

        // When literal data is present, its bytes are streamed to the output while the chosen
        // signature is fed. isEncrypted is recomputed from whether an encrypted list was found.
        if (message != null && message instanceof PGPLiteralData)
        {
            isEncrypted = (enc != null);
            PGPLiteralData ld = (PGPLiteralData) message;

            // The file name stored in the literal packet is passed back in the result.
            outFileName = ld.getFileName();

            InputStream unc = ld.getInputStream();

            OutputStream fOut = new BufferedOutputStream(
                    mParams.getOutputStream());

            int ch;
            // Data is copied in 64 KiB blocks, that is 65536 bytes.
            byte[] bs = new byte[1024 * 64];

            double progress = 0.0;
            // Progress is the bytes copied so far divided by this input size, as a percentage. For
            // example, 32768 bytes copied of a 65536-byte input reports 50. A size of zero or less
            // turns progress updates off and avoids dividing by zero.
            long fileSize = mParams.getInputDataSize();
            // sync
            if (mSyncOp)
            {
                // The synchronous copy runs to the end of the stream and does not check for
                // cancellation.
                while ((ch = unc.read(bs, 0, bs.length)) >= 0)
                {
                    fOut.write(bs, 0, ch);

                    if (onePassSign)
                    {
                        if (onePassSig != null)
                            onePassSig.update(bs, 0, ch);
                    }
                    else
                    {
                        if (signature != null)
                        {
                            try
                            {
                                // A SignatureException while updating drops the signature.
                                // Verification is then skipped and isSignVerified stays false,
                                // instead of the run failing.
                                signature.update(bs, 0, ch);
                            }
                            catch (SignatureException e)
                            {
                                // signature is bad
                                signature = null;
                            }
                        }
                    }

                    if (fileSize > 0)
                        mUpdater.onProgressUpdate((int) ((progress += (double) ch)
                                / fileSize * 100));

                }
            }
            else
            {
                // The asynchronous copy checks for cancellation before each read. A cancel stops
                // after the current block, leaving the output holding only the blocks copied so
                // far.
                while (!mThread.isCancel() && ((ch = unc.read(bs, 0, bs.length)) >= 0))
                {
                    fOut.write(bs, 0, ch);
                    progress += (double) ch;

                    if (onePassSign)
                    {
                        if (onePassSig != null)
                            onePassSig.update(bs, 0, ch);
                    }
                    else
                    {
                        if (signature != null)
                        {
                            try
                            {
                                signature.update(bs, 0, ch);
                            }
                            catch (SignatureException e)
                            {
                                // signature is bad
                                signature = null;
                            }
                        }
                    }

                    if (fileSize > 0)
                        mUpdater.onProgressUpdate((int) ((progress)
                                / fileSize * 100));
                }

            }

            // Verify one pass signature
            if (onePassSig != null)
            {
                // This is read only after the literal stream is consumed, because the full
                // signatures follow the data in the packet stream. The signature at signatureIndex
                // pairs with the matched one-pass header.
                PGPSignatureList finalList = (PGPSignatureList) pgpFact
                        .nextObject();
                PGPSignature signatureV = finalList
                        .get(signatureIndex);

                // isSignVerified is set only here, or by the signature.verify branches.
                if (onePassSig.verify(signatureV))
                    isSignVerified = true;
            }
            else if (signature != null && signature.verify())
                isSignVerified = true;

            // Closing the buffered wrapper flushes the last block and also closes the parameters'
            // output stream.
            fOut.close();

        }
        else if (message == null && isSigned)
        {
            // Signatures with no data after them are treated as detached. The signed content comes
            // from the separate detached stream, and the result reports isSigned false with
            // isDetachedSignature true.
            isDetachedSignature = true;
            isSigned = false;

            // message type is detached Signature
            // take signature and compute the blob

            int ch;
            byte[] bs = new byte[1024 * 64];

            double progress = 0.0;
            long fileSize = mParams.getInputDataSize();

            // Bytes from this stream only feed the signature; nothing is written to the output
            // stream.
            InputStream inSig = new BufferedInputStream(
                    mParams.getDetSignInStream());

            if (inSig != null)
            {

                // sync
                if (mSyncOp)
                {
                    while ((ch = inSig.read(bs, 0, bs.length)) >= 0)
                    {

                        // Progress uses the same percentage rule as the literal-data copy, again
                        // measured against the input size.
                        progress += (double) ch;
                        if (onePassSign)
                        {
                            if (onePassSig != null)
                                onePassSig.update(bs, 0, ch);
                        }
                        else
                        {
                            if (signature != null)
                            {
                                try
                                {
                                    signature.update(bs, 0, ch);
                                }
                                catch (SignatureException e)
                                {
                                    // signature is bad
                                    signature = null;
                                }
                            }
                        }

                        if (fileSize > 0)
                            mUpdater.onProgressUpdate((int) ((progress)
                                    / fileSize * 100));

                    }
                }
                else
                {
                    while (!mThread.isCancel() && ((ch = inSig.read(bs, 0, bs.length)) >= 0))
                    {
                        progress += (double) ch;

                        if (onePassSign)
                        {
                            if (onePassSig != null)
                                onePassSig.update(bs, 0, ch);
                        }
                        else
                        {
                            if (signature != null)
                            {
                                try
                                {
                                    signature.update(bs, 0, ch);
                                }
                                catch (SignatureException e)
                                {
                                    // signature is bad
                                    signature = null;
                                }
                            }
                        }

                        if (fileSize > 0)
                            mUpdater.onProgressUpdate((int) ((progress)
                                    / fileSize * 100));
                    }
                }

                // The same verification as in the literal-data case, applied to the detached
                // content.
                if (onePassSig != null)
                {
                    PGPSignatureList finalList = (PGPSignatureList) pgpFact
                            .nextObject();
                    PGPSignature signatureV = finalList
                            .get(signatureIndex);

                    if (onePassSig.verify(signatureV))
                        isSignVerified = true;
                }
                else if (signature != null && signature.verify())
                    isSignVerified = true;

            }

        }
        else
        {
            // invalid content
            throw new PGPException("content is not encrypted");
        }

        // Synchronous mode always reports a result here. The integrity check comes after the data
        // has been read, because it covers the whole decrypted stream.
        if (mSyncOp)
        {
            // check data integrity
            if (pbe != null)
            {
                // isInegCheckPassed stays true for unencrypted messages. For encrypted ones it
                // stays true only when integrity protection is present and verify succeeds;
                // encrypted data without protection counts as failed.
                if (pbe.isIntegrityProtected())
                {
                    if (!pbe.verify())
                    {
                        // failed integrity check
                        isInegCheckPassed = false;
                    }
                }
                else
                {
                    // 'no integrity check'
                    isInegCheckPassed = false;
                }
            }

            // The flags are passed to PGPOperationResultData by position, in this order.
            PGPOperationResultData res = new PGPOperationResultData(
                    isEncrypted, isSigned, isSignVerified, isSignKeyExists,
                    isSecKeyExists, isDetachedSignature, isInegCheckPassed,
                    outFileName);

            // Reports code 1 together with the result data.
            mUpdater.onResult(1, null, res);

        }
        else
        {

            // A cancelled asynchronous run reports code 13 with no result and skips the integrity
            // check.
            if (mThread.isCancel())
                mUpdater.onResult(13, null, null);
            else
            {

                // check data integrity
                if (pbe != null)
                {
                    if (pbe.isIntegrityProtected())
                    {
                        if (!pbe.verify())
                        {
                            // failed integrity check
                            isInegCheckPassed = false;
                        }
                    }
                    else
                    {
                        // 'no integrity check'
                        isInegCheckPassed = false;
                    }
                }

                PGPOperationResultData res = new PGPOperationResultData(
                        isEncrypted, isSigned, isSignVerified, isSignKeyExists,
                        isSecKeyExists, isDetachedSignature, isInegCheckPassed,
                        outFileName);

                mUpdater.onResult(1, null, res);

            }
        }

        // Returns retval, still 2. Callers get the actual outcome through mUpdater.
        return retval;
    }

}
