// Stand-in for the ColorOS framework's IColorOshareCallback (device framework, served by no registry): the binder
// callback of OShare on older systems; the host sends no events.
package com.color.oshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IColorOshareCallback extends IInterface {
    abstract class Stub extends Binder implements IColorOshareCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
