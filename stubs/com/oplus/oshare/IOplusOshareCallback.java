// Stand-in for the OPLUS framework's IOplusOshareCallback (device framework, served by no registry): the binder
// callback that hears the OShare devices found and the send switch; the host sends no events.
package com.oplus.oshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

public interface IOplusOshareCallback extends IInterface {
    void onDeviceChanged(List<OplusOshareDevice> devices);

    void onSendSwitchChanged(boolean enable);

    abstract class Stub extends Binder implements IOplusOshareCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
