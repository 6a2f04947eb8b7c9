/*
 * An empty holder class whose one nested class is also empty.
 */
package com.huawei.hiai.translation;

public class TranslationState {
    public TranslationState() {
    }

    public static class VOICE_TRANSLATE {
        public VOICE_TRANSLATE() {
        }
    }
}
