// Stand-in for the HiAI translation SDK's client interface (device AI engine, served by no registry): the device's
// translation service is not on this host, so nothing binds to it and no answer comes.
package com.huawei.hiai.translation;

public class VoiceTranslationRequest {
    private byte[] mAudio;
    private String mOriLanguage;
    private String mDesLanguage;
    private boolean mIsNeedAudio;

    public byte[] getAudio() {
        return mAudio;
    }

    public String getOriLanguage() {
        return mOriLanguage;
    }

    public String getDesLanguage() {
        return mDesLanguage;
    }

    public boolean getIsNeedAudio() {
        return mIsNeedAudio;
    }
}
