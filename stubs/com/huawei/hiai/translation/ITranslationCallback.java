// Stand-in for the HiAI translation SDK's client interface (device AI engine, served by no registry): the device's
// translation service is not on this host, so nothing binds to it and no answer comes.
package com.huawei.hiai.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITranslationCallback extends IInterface {
    void onTextTranslationResult(ITranslationResponse translationResult) throws RemoteException;

    void onVoiceTranslationResult(ITranslationResponse translationResult) throws RemoteException;

    void onDetect(IDetectResponse detectResponse) throws RemoteException;

    void onSupport(ISupportResponse supportResponse) throws RemoteException;

    void onVoiceGet(ITTSResponse ttsResponse) throws RemoteException;

    void onTTSStart(int flag) throws RemoteException;

    void onTTSFrame(byte[] frame) throws RemoteException;

    void onTTSEnd() throws RemoteException;

    void onTranslationState(int state) throws RemoteException;

    void onInit() throws RemoteException;

    void onUnInit(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements ITranslationCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
