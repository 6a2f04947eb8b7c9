// Stand-in for the OPLUS compat SDK's ServiceManagerNative (served by no registry): looks a system service up by
// name, handed on to the platform's service manager.
package com.oplus.compat.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerNative {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
