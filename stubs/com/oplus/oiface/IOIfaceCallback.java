// Stand-in for the OPLUS framework's IOIfaceCallback (device framework, served by no registry): the binder callback of
// the OIface game and performance service; the host sends no events.
package com.oplus.oiface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOIfaceCallback extends IInterface {
    abstract class Stub extends Binder implements IOIfaceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
