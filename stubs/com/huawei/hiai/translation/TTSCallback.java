// Stand-in for the HiAI translation SDK's client interface (device AI engine, served by no registry): the device's
// translation service is not on this host, so nothing binds to it and no answer comes.
package com.huawei.hiai.translation;

public interface TTSCallback {
    void onVoiceGet(ITTSResponse response);
}
