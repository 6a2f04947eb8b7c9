package com.android.emailcommon.pgp;

import android.os.Bundle;

/**
 * What a PGP operation hands back with its result code: the operation (mPgpOperation: 1 create, 8
 * export, 9 delete ...), its counts and error value (mMsg), a created key pair (mKeypair), and
 * for a decryption what the message held.
 */
public class PGPOperationResultData {

    public int mPgpOperation;
    public Bundle mMsg;
    public Object mKeypair;

    private boolean mIsEncrypted;
    private boolean mIsSigned;
    private boolean mIsSignatureVerified;
    private boolean mIsSignKeyExists;
    private boolean mIsSecretKeyExists;
    private boolean mIsDetachedSignature;
    private boolean mIsIntegrityCheckPassed;
    private String mOutFileName;

    public PGPOperationResultData() {
    }

    public PGPOperationResultData(boolean isEncrypted, boolean isSigned,
            boolean isSignatureVerified, boolean isSignKeyExists, boolean isSecretKeyExists,
            boolean isDetachedSignature, boolean isIntegrityCheckPassed, String outFileName) {
        mIsEncrypted = isEncrypted;
        mIsSigned = isSigned;
        mIsSignatureVerified = isSignatureVerified;
        mIsSignKeyExists = isSignKeyExists;
        mIsSecretKeyExists = isSecretKeyExists;
        mIsDetachedSignature = isDetachedSignature;
        mIsIntegrityCheckPassed = isIntegrityCheckPassed;
        mOutFileName = outFileName;
    }

    public boolean getIsEncrypted() {
        return mIsEncrypted;
    }

    public boolean getIsSigned() {
        return mIsSigned;
    }

    public boolean getIsSignatureVerified() {
        return mIsSignatureVerified;
    }

    public boolean getIsSignKeyExists() {
        return mIsSignKeyExists;
    }

    public boolean getIsDetachedSignature() {
        return mIsDetachedSignature;
    }
}
