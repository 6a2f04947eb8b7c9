// Stand-in for the OPLUS framework's IOplusAccessControlObserver (device framework, served by no registry): the
// binder interface that hears app lock changes.
package com.oplus.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusAccessControlObserver extends IInterface {
    void onEncryptEnableChange(boolean enable);

    void onEncryptStateChange(OplusAccessControlInfo info);

    void onHideEnableChange(boolean enable);

    void onHideStateChange(OplusAccessControlInfo info);

    abstract class Stub extends Binder implements IOplusAccessControlObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
