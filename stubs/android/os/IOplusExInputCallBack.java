// Stand-in for the OPLUS framework's IOplusExInputCallBack (device framework, served by no registry): the binder
// callback that hears input events before the app; the host sends none.
package android.os;

import android.view.InputEvent;

public interface IOplusExInputCallBack extends IInterface {
    void onInputEvent(InputEvent event);

    abstract class Stub extends Binder implements IOplusExInputCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
