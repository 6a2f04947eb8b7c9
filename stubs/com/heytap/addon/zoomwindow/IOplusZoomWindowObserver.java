// Stand-in for the HeyTap add-on SDK's IOplusZoomWindowObserver (served by no registry): the binder interface that
// hears the zoom (floating) window being shown, hidden or dying.
package com.heytap.addon.zoomwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusZoomWindowObserver extends IInterface {
    void onZoomWindowShow(OplusZoomWindowInfo info);

    void onZoomWindowHide(OplusZoomWindowInfo info);

    void onZoomWindowDied(String packageName);

    void c(boolean value);

    abstract class Stub extends Binder implements IOplusZoomWindowObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
