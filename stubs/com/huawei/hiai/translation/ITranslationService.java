// Stand-in for the HiAI translation SDK's client interface (device AI engine, served by no registry): the device's
// translation service is not on this host, so nothing binds to it and no answer comes.
package com.huawei.hiai.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITranslationService extends IInterface {
    ITranslationInterface getInterface(String key) throws RemoteException;

    void releaseInterface(String key) throws RemoteException;

    abstract class Stub extends Binder implements ITranslationService {
        private static final String DESCRIPTOR = "com.huawei.hiai.translation.ITranslationService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITranslationService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITranslationService ? (ITranslationService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
