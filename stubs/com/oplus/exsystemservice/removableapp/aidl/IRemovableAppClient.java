// Stand-in for the OPLUS exsystemservice removable-app binder interface (device framework, served by no registry): told when
// a removed system app has been restored.
package com.oplus.exsystemservice.removableapp.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemovableAppClient extends IInterface {
    void onRestoreFinished(int returnCode, String packageName, Intent intent);

    abstract class Stub extends Binder implements IRemovableAppClient {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
