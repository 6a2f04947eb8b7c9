// Stand-in for the device framework's IOppoWindowStateObserver (OPLUS/OPPO framework, served by no registry): the binder interface that
// hears window state changes; the host sends none.
package android.view;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IOppoWindowStateObserver extends IInterface {

    abstract class Stub extends Binder implements IOppoWindowStateObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
