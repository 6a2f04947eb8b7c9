package com.android.smime;

import java.io.OutputStream;

/**
 * Told when an S/MIME task that {@link SmimeCryptoImpl} or {@link SmimeSignature} runs in the
 * background ends: the stream it wrote and its error ({@link TaskError}, none on success). A
 * verification also gives its status: bit 1 the signature is valid, bit 2 its signer is trusted.
 */
public interface IOutputTask {
    void onEncTaskCompleted(OutputStream output, TaskError error);

    void onDecTaskCompleted(OutputStream output, TaskError error);

    void onSigTaskCompleted(OutputStream output, TaskError error);

    void onVerTaskCompleted(OutputStream output, TaskError error, int result);
}
