package com.coloros.speechassist.widget;

import android.content.Context;
import android.media.AudioManager;

/**
 * The level (0 to 1) at which the assistant's sounds play: the music stream's volume.
 */
public class Volume {
    private static Volume sInstance;

    private final AudioManager audioManager;

    private Volume(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized Volume getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Volume(context);
        }
        return sInstance;
    }

    public float getLevel() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max <= 0 ? 0f : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }
}
