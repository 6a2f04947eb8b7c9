package com.android.email.backgroundsender;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binding of {@link EmailBackgroundSenderService} through which a client registers its
 * {@link IEmailRemoteServiceCallback}, written from the service.
 */
public interface IEmailRemoteService extends IInterface {

    boolean registerCallback(IEmailRemoteServiceCallback cb) throws RemoteException;

    void unregisterCallback(IEmailRemoteServiceCallback cb) throws RemoteException;

    /** The service's in-process binder. */
    abstract class Stub extends Binder implements IEmailRemoteService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
