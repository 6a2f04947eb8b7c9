// Stand-in for the ColorOS framework's IColorOshareInitListener (device framework, served by no registry): hears
// OShare start and stop on older systems; the host sends no events.
package com.color.oshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IColorOshareInitListener extends IInterface {
    abstract class Stub extends Binder implements IColorOshareInitListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
