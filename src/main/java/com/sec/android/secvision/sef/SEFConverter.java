/*
 * Declares the callback that converters use to report progress and a completion code, plus static
 * slots for a sound-shot converter and a golf-shot converter.
 */
package com.sec.android.secvision.sef;

public class SEFConverter {
    public static final class TargetResolution {
    }

    public interface OnConvertListener {
        public void onConvertProgress(int progress);

        public void onConvertCompleted(int code);
    }

    private static SoundShotConverter mSoundShotConverter = null;
    private static GolfShotConverter mGolfShotConverter = null;
}
