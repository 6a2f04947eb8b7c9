// Stand-in for the OPLUS safecenter removable-app binder interface (device framework, served by no registry): restores a
// removed system app. The host runs no such service, so no binder reaches asInterface.
package com.oplus.safecenter.removableapp.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemovableApp extends IInterface {
    void restoreRemovableApp(String packageName, IRemovableAppClient client, Bundle extras);

    abstract class Stub {
        public static IRemovableApp asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(IRemovableApp.class.getName());
            return local instanceof IRemovableApp ? (IRemovableApp) local : null;
        }
    }
}
