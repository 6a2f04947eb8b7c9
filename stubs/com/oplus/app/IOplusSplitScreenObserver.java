// Stand-in for the OPLUS framework's IOplusSplitScreenObserver (device framework, served by no registry): the binder
// interface that hears split-screen state changes; the host sends none.
package com.oplus.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusSplitScreenObserver extends IInterface {
    void onStateChanged(String event, Bundle extras);

    abstract class Stub extends Binder implements IOplusSplitScreenObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
