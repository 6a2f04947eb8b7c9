package com.samsung.android.cepproxyks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the interface of Samsung's certificate proxy service ("cepproxyks"), a device service that
 * installs certificates into the Android key store for other apps. Status codes: 0 is success.
 */
public interface ISCEPKeystoreService extends IInterface {
    int installCertificateInAndroidKeyStore(CertByte certificate, String alias, char[] password,
            boolean isWifi, int uid) throws RemoteException;

    int installCACert(CertificateAKS certificates) throws RemoteException;

    int isAliasExists(String alias, boolean isWifi) throws RemoteException;

    void grantAccessForAKS(int uid, String alias) throws RemoteException;

    /** The service side; a caller gets the service from the binder the service manager hands out. */
    abstract class Stub extends Binder implements ISCEPKeystoreService {
        private static final String DESCRIPTOR = "com.samsung.android.cepproxyks.ISCEPKeystoreService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder when it runs in this process; null otherwise, as no device service of
         * this kind exists on this host (the service manager has none under its name).
         */
        public static ISCEPKeystoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISCEPKeystoreService ? (ISCEPKeystoreService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
