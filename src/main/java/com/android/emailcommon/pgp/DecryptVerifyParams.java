/*
 * Read-only holder that bundles the input and output streams, passphrase, secret key ID, declared
 * data size and a detached-signature stream for one decrypt-and-verify call; getters hand back
 * exactly what the constructor received.
 */
package com.android.emailcommon.pgp;

import java.io.InputStream;
import java.io.OutputStream;

public class DecryptVerifyParams {

    private InputStream  mInputStream;
    private OutputStream mOutputStream;
    private String       mPassPhrase;
    private long         mSize;
    private long         mSecretKeyId;
    private InputStream mDetSignInStream;

    /**
     * Arguments are stored as given, with no copying and no null checks.
     */
    public DecryptVerifyParams(InputStream in, OutputStream out,
            long secretkeyId, long verifySignPublickeyId, String passPhrase,
            long dataSize, InputStream detSignInStream) {
        this.mInputStream = in;
        this.mOutputStream = out;
        this.mPassPhrase = passPhrase;
        this.mSize = dataSize;
        this.mSecretKeyId = secretkeyId;
        this.mDetSignInStream = detSignInStream;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public String getPassphrase() {
        return this.mPassPhrase;
    }

    public long getInputDataSize() {
        return this.mSize;
    }

    public long getSecretKeyId() {
        return this.mSecretKeyId;
    }

    public InputStream getDetSignInStream() {
        return this.mDetSignInStream;
    }
}
