// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the binder interface on which its update
// service reports a download's and an install's result (0: done, 1: cancelled, 2: failed), with its local stub.
package com.meizu.update.iresponse;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMzUpdateResponse extends IInterface {

    void onDownloadResult(int resultCode, Bundle data) throws RemoteException;

    void onInstallResult(int resultCode, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IMzUpdateResponse {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
