package com.android.emailcommon.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of AccountService: the device id, an account's colour and the configuration
 * data of an address, for the clients that bind to the service.
 */
public interface IAccountService extends IInterface {
    public String getDeviceId() throws RemoteException;
    public int getAccountColor(long accountId) throws RemoteException;
    public Bundle getConfigurationData(String emailAddress) throws RemoteException;

    public static abstract class Stub extends Binder implements IAccountService {
        public Stub() {
            attachInterface(this, "com.android.emailcommon.service.IAccountService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
