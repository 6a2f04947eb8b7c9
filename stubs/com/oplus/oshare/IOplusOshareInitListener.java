// Stand-in for the OPLUS framework's IOplusOshareInitListener (device framework, served by no registry): hears OShare
// start and stop; the host sends no events.
package com.oplus.oshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusOshareInitListener extends IInterface {
    void onShareInit();

    void onShareUninit();

    abstract class Stub extends Binder implements IOplusOshareInitListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
