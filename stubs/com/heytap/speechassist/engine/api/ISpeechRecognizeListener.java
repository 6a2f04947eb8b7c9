// Stand-in for the HeyTap speech assistant engine's recognition listener (served by no registry): hears the
// recognition of the host's speech service.
package com.heytap.speechassist.engine.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISpeechRecognizeListener extends IInterface {
    boolean onAsrResults(String result, boolean isLast);

    boolean onLongAsrResult(String result, boolean isLast);

    boolean onNLPResults(String intent, String slots, String raw);

    void onStart();

    void onFinish();

    void onCancel();

    boolean onVolume(int volume);

    boolean error(int error, String errorMessage);

    abstract class Stub extends Binder implements ISpeechRecognizeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
