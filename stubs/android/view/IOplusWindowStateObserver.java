// Stand-in for the device framework's IOplusWindowStateObserver (OPLUS/OPPO framework, served by no registry): the binder interface that
// hears window state changes; the host sends none.
package android.view;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusWindowStateObserver extends IInterface {
    void onWindowStateChange(Bundle bundle);

    abstract class Stub extends Binder implements IOplusWindowStateObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
