/*
 * Keeps one eagerly created recorder instance with fixed capture settings: microphone source, a
 * 16384-byte buffer, 16 bits per sample, 44100 Hz, mono channel and 16-bit PCM encoding.
 */
package com.sec.android.secvision.sef;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

@Deprecated
public class QdioRecorder {

    /**
     * Built when the class loads, and the private constructor stops any other code from creating
     * one.
     */
    private static QdioRecorder qRecorder = new QdioRecorder();
    
    private AudioRecord recorder = null;
    private int mAudioSource = MediaRecorder.AudioSource.MIC;
    private int bufferSize = 16384;
    private int QURAM_RECORDER_BPP = 16;
    private int QURAM_RECORDER_SAMPLERATE = 44100;
    private int QURAM_RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private int QURAM_RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private QdioRecorder() {
    }
}
