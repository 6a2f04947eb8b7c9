// Stand-in for the HeyTap speech assistant engine's speech synthesis listener (served by no registry): hears the
// speaking of the host's speech service.
package com.heytap.speechassist.engine.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITtsListener extends IInterface {
    void onSpeakStart();

    void onSpeakInterrupted(int utteranceId);

    void onSpeakCompleted();

    abstract class Stub extends Binder implements ITtsListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
