package com.android.email.backgroundsender;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The callback a client of {@link EmailBackgroundSenderService} registers to hear how each send job ended, written
 * from the service: onResponse(job id, 0 sent or 1 failed).
 */
public interface IEmailRemoteServiceCallback extends IInterface {

    void onResponse(int jobId, int result) throws RemoteException;

    /** The in-process binder of a callback. */
    abstract class Stub extends Binder implements IEmailRemoteServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
