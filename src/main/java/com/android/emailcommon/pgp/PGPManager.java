package com.android.emailcommon.pgp;

import android.content.Context;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.Vector;

/**
 * Runs at most one PGP operation at a time per instance, tracked by mOpActive.
 */
public class PGPManager {

    private Context mContext;

    private PGPUpdater mUpdater;
    private PGPUpdater mLocalUpdater;
    private boolean mSyncOp = true;
    private PGPKeyManager mKeyManager;
    private PGPDatabase mDatabase;
    private boolean mOpActive;

    /**
     * Interface to be implemented by class which uses PGP services
     * to retrieve Operation Result and Operation Progress update.
     */
    public interface PGPUpdater {
        /**
         * Method to retrieve result code,details of exception if any
         * and other operation result data after PGP Operation completes.
         * @param resCode PGP Operation Result Code
         * @param ex covers all exception that may occur during operation
         * @param resData Holds result objects specific for a PGP operation
         */
        void onResult(final int resCode, final Exception ex, final PGPOperationResultData resData);

        /**
         * Method to retrieve the progress status of a PGP Operation being performed
         * @param percentage Holds the current progress percentage value
         */
        void onProgressUpdate(final int percentage);
    }

    /**
     * Create a new Instance of PGPManager
     * @param ctxt  Context to be used with PGPManager Object
     * @param isSyncOp Operation will run in a synchronous manner
     * if true or else operation will be performed in a asynchronous
     * of the UI thread.
     */
    public PGPManager(final Context ctxt, final boolean isSyncOp) {
        mContext = ctxt;
        mSyncOp = isSyncOp;
        init();
    }

    public final void init() {
       // Wraps the caller's updater so that a finished operation clears mOpActive before the
       // result is forwarded. mUpdater is read when each callback fires, so it must be set by
       // then.
       mLocalUpdater = new PGPUpdater() {

            @Override
            public void onResult(final int resCode, final Exception ex, final PGPOperationResultData resData) {
                mOpActive = false;
                mUpdater.onResult(resCode, ex, resData);
            }

            @Override
            public void onProgressUpdate(final int percentage) {
                mUpdater.onProgressUpdate(percentage);
            }
        };
        // One database instance is shared by the key manager and by every operation this manager
        // starts.
        mDatabase = new PGPDatabase(mContext);
    }

    /**
     * Method to register an PGPUpdater to retrieve Operation Result
     * and Progress Update.
     * @param updater Updater to be registered
     */
    public void setPGPUpdater(final PGPUpdater updater) {
        mUpdater = updater;
    }

    /**
     * Method to retrieve a PGPKeyManager instance
     * @return  PGPKeyManager Instance of PGPKeyManager
     */
    public PGPKeyManager getPGPKeyManager()
    {
        // Created lazily and only once. It gets the mUpdater set at this moment, so a later
        // setPGPUpdater does not reach it.
        if(mKeyManager == null) {

            mKeyManager = new PGPKeyManager(mContext, mUpdater, mDatabase, mSyncOp);
        }

        return mKeyManager;
    }

    /**
     * Method used to execute an Encrypt Sign operation
     * @param input Input Parameters for the Encryption Operation
     * @param fakeOp Flag to enable/disable exact encryption
     * @return Status Code of the Operation {@link PGPOperationResultData.OperationResultType}
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws IOException
     * @throws PGPException
     * @throws PGPKeyException
     */
    public int encryptSign(final EncryptSignParams input, final boolean fakeOp) throws NoSuchProviderException,
    NoSuchAlgorithmException, SignatureException,
    IOException, PGPException, PGPKeyException {
        // 7: no updater registered
        if(mUpdater == null) {
            // Checks run in this order, so a missing updater is reported before missing input or a
            // busy state.
            return 7;
        }

        // 4: missing parameters
        if(input == null) {
            return 4;
        }

        // 6: another operation is running
        if(mOpActive) {
            return 6;
        }

        // Operations report back only through mLocalUpdater, never directly to mUpdater.
        PGPEncryptSign encOpr = new PGPEncryptSign(input, fakeOp, false, mContext, mDatabase);
        encOpr.setPGPUpdater(mLocalUpdater);
        encOpr.setSynOp(mSyncOp);
        // Operation Starts from here
        mOpActive = true;
        // mOpActive is cleared only when the operation reports through mLocalUpdater.onResult.
        // Until then, every call on this instance returns 6.
        return  mSyncOp ? encOpr.encryptAndSign() : encOpr.startOperation();
    }

    /**
     * Method used to execute an Decrypt Verify operation
     * @param input Input Parameters for the Decryption Operation
     * @return Status Code of the Operation {@link PGPOperationResultData.OperationResultType}
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws IOException
     * @throws PGPException
     * @throws Exception
     */
    public int decryptVerify(final DecryptVerifyParams input) throws NoSuchProviderException,
    SignatureException, IOException, PGPException, Exception {
        // Same status codes and check order as encryptSign.
        if(mUpdater == null) {
            return 7;
        }

        if(input == null) {
            return 4;
        }

        if(mOpActive) {
            return 6;
        }

        PGPDecryptVerify decOpr = new PGPDecryptVerify(input, false, mContext, mDatabase);
        decOpr.setPGPUpdater(mLocalUpdater);
        decOpr.setSynOp(mSyncOp);
        // Operation Starts from here
        mOpActive = true;
        return  mSyncOp ? decOpr.decryptAndVerify() : decOpr.startOperation();
    }

    /**
     * Method used to execute a Sign Only operation
     * @param input Input Parameters for Signing
     * @param isDetached Flag to enable Seperate or Appending Signature
     * @return Status Code of the Operation {@link PGPOperationResultData.OperationResultType}
     * @throws SignatureException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws PGPException
     * @throws PGPKeyException
     */
    public int signOnly(final EncryptSignParams input, final boolean isDetached) throws SignatureException,
    NoSuchProviderException, NoSuchAlgorithmException,
    IOException, PGPException, PGPKeyException {
        if(mUpdater == null) {
            return 7;
        }

        if(input == null) {
            return 4;
        }

        if(mOpActive) {
            return 6;
        }

        // The third flag is true here and false in encryptSign. The detached choice is passed both
        // to the operation and to sign.
        PGPEncryptSign encOpr = new PGPEncryptSign(input, false, true, mContext, mDatabase);
        encOpr.setPGPUpdater(mLocalUpdater);
        encOpr.setSynOp(mSyncOp);
        encOpr.setDetached(isDetached);
        // Operation Starts from here
        mOpActive = true;
        return  mSyncOp ? encOpr.sign(isDetached) : encOpr.startOperation();
    }

    /**
     *
     * @param manager The PGPManager object that holds all the PGP related key functions.
     * @param keyManager The PGPKeyManager object that holds all the key related functions.
     * @return true if there is at least one valid PGP encryption key present in the key ring
     */
    public static boolean checkPublicKeysValidity(final PGPManager manager,
            final PGPKeyManager keyManager) {
        boolean ret;
        Vector<PGPPublicKey> pgpKeys = null;
        try {
            try {
                // A PGPException is only printed and leaves pgpKeys null, which yields false.
                pgpKeys = keyManager.getValidEncryptionKeys();
            } catch (PGPException e) {
                e.printStackTrace();
            }
            if (pgpKeys == null || pgpKeys.isEmpty()) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

}
