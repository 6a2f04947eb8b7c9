// Stand-in for the HiAI translation SDK's client interface (device AI engine, served by no registry): the device's
// translation service is not on this host, so nothing binds to it and no answer comes.
package com.huawei.hiai.translation;

import android.os.RemoteException;

public interface ITranslationInterface {
    void init(ITranslationCallback callback) throws RemoteException;

    void translationText(ITranslationRequest request, ITranslationCallback callback) throws RemoteException;

    void detect(IDetectRequest request, ITranslationCallback callback) throws RemoteException;

    void support(int type, ITranslationCallback callback) throws RemoteException;

    void startVoiceTranslation(String oriLanguage, String desLanguage, boolean isNeedAudio,
            ITranslationCallback callback) throws RemoteException;

    void writeAudio(byte[] bytes, ITranslationCallback callback) throws RemoteException;

    void stopTranslation(ITranslationCallback callback) throws RemoteException;
}
