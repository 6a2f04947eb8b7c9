// Stand-in for the binder interface of Flyme's smart-touch service (com.flyme.systemui.smarttouch, a part of the
// Flyme system UI that no registry serves): hides or shows the floating smart-touch button. This host's system UI
// has no such service, so binding to it fails and the call is never made.
package com.flyme.systemui.smarttouch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmartTouchService extends IInterface {

    void forceHideSmartTouch(boolean hidden) throws RemoteException;

    abstract class Stub extends Binder implements ISmartTouchService {
        private static final String DESCRIPTOR = "com.flyme.systemui.smarttouch.ISmartTouchService";

        public static ISmartTouchService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISmartTouchService) {
                return (ISmartTouchService) local;
            }
            return new ISmartTouchService() {
                @Override
                public void forceHideSmartTouch(boolean hidden) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(hidden ? 1 : 0);
                        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
