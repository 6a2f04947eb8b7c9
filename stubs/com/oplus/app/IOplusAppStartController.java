// Stand-in for the OPLUS framework's IOplusAppStartController (device framework, served by no registry): the binder
// interface that hears app starts the framework monitors or prevents.
package com.oplus.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusAppStartController extends IInterface {
    void appStartMonitor(String packageName, String reason, String callerPackage, String component, String extra);

    void notifyPreventIndulge(String packageName);

    void preventStartMonitor(String packageName, String reason, String callerPackage, String component, String extra);

    abstract class Stub extends Binder implements IOplusAppStartController {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
