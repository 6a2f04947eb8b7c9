// Stand-in for the HeyTap speech assistant engine's state listener (served by no registry): hears the state of the
// host's speech service (1 idle, 2 recording, 4 recognizing).
package com.heytap.speechassist.engine.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISDKStateChangeListener extends IInterface {
    void onStateChanged(int state);

    abstract class Stub extends Binder implements ISDKStateChangeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
