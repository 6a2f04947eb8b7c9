// Stand-in for the HeyTap speech assistant engine's binder interface (served by no registry): speech recognition and
// synthesis of the host's speech service. The host runs no such service, so no binder reaches asInterface.
package com.heytap.speechassist.engine.api;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISpeechAssistantApi extends IInterface {
    void beginLongAsr(Bundle params, ISpeechRecognizeListener listener) throws RemoteException;

    void stopLongAsr() throws RemoteException;

    void speak(String text, ITtsListener listener, Bundle params) throws RemoteException;

    void stopSpeak() throws RemoteException;

    int getRecognizeState() throws RemoteException;

    boolean isIdle() throws RemoteException;

    boolean isSpeaking() throws RemoteException;

    void addSpeechStateChangeListener(ISDKStateChangeListener listener) throws RemoteException;

    abstract class Stub {
        public static ISpeechAssistantApi asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(ISpeechAssistantApi.class.getName());
            return local instanceof ISpeechAssistantApi ? (ISpeechAssistantApi) local : null;
        }
    }
}
