/*
 * Plays short audio cues from the app's assets through one MediaPlayer that is created, used and
 * released on its own handler thread. Callers never touch the player directly: the listener
 * callbacks and public methods post numbered messages, and CHandler then plays, stops or notifies.
 * start() must run before any cue can sound, because it creates the thread and handler, queues
 * volume setup and sets the flag that playSound checks. The volatile stopRequested and
 * callbackPending flags are shared between caller threads and the handler thread: one stops the
 * waiting cue from following a stop, and the other limits delayed completion callbacks to one at a
 * time.
 */
package com.coloros.speechassist.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class SoundPlayer implements ISpeechEngineListener, ISpeechStateListener {

    private static final String TAG = "SoundPlayer";
    private static final String SPEECH_RECOGNIZE_SUCCESS_SOUND = "audio/speech_recognize_success.ogg";
    private static final String SPEECH_RECOGNIZE_WAITING_SOUND = "audio/speech_recognize_waiting.ogg";
    private static final String SPEECH_RECORD_START_SOUND = "audio/speech_record_start.ogg";
    private static final String SPEECH_RECORD_END_SOUND = "audio/speech_record_end.ogg";
    private final Context context;
    /**
     * Created under sLock in getInstance and cleared by release, so the next getInstance builds a
     * fresh player.
     */
    private static SoundPlayer sInstance;
    private static Object sLock = new Object();
    private MediaPlayer mediaPlayer;
    private Volume volume;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Set by start() and cleared by release(); while false, playSound does nothing, so play
     * messages already queued become no-ops.
     */
    private boolean started;
    private String currentSoundPath;
    private boolean looping;
    /**
     * Set on the handler thread by messages 3 and 4 and cleared by sendPlayMessage; while true,
     * message 2 skips the waiting cue.
     */
    private volatile boolean stopRequested;
    /**
     * True from the moment sendPlayMessage queues a callback until message 5 delivers it, and
     * exposed through isCallbackPending.
     */
    private volatile boolean callbackPending;

    private SoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context rather than the caller's, so the static instance does not hold
     * on to a shorter-lived context such as an Activity.
     */
    public static SoundPlayer getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new SoundPlayer(context.getApplicationContext());
            }
        }
        return sInstance;
    }

    private float getVolumeLevel() {
        // Needs volume to be set already; start() queues message 8 (initVolume) ahead of any later
        // play message on the same queue.
        return volume.getLevel();
    }

    private void initVolume() {
        volume = Volume.getInstance(context);
    }

    private void stopPlayback() {
        // Stops without releasing, so the same player is reset and reused by the next playSound.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Runs on the handler thread: it resets the shared player, loads the asset, prepares it
     * synchronously, then applies the listener, looping and volume before starting. Any failure,
     * such as a missing asset or a prepare error, is printed and swallowed, so that cue is just
     * skipped.
     */
    private void playSound(String soundPath, boolean looping,
                           final MediaPlayer.OnCompletionListener listener) {
        if (started) {
            currentSoundPath = soundPath;
            this.looping = looping;
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(currentSoundPath);
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // Puts the player back into the idle state so setDataSource is allowed whether it
                // was new, playing, stopped or completed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(listener);
                mediaPlayer.setLooping(this.looping);
                float volumeLevel = getVolumeLevel();
                // Uses the same level for the left and right channels.
                mediaPlayer.setVolume(volumeLevel, volumeLevel);
                LogUtils.logDebugTagged(TAG, "play sound " + soundPath);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears stopRequested before the pending check, so even a call that is rejected here lets the
     * waiting cue play again. Under the lock, a call made while a callback is still pending is
     * dropped entirely, with neither sound nor callback. For example, playSpeechSound(l, 250)
     * plays the record-start cue now and calls l about 250 ms later on the handler thread.
     */
    private void sendPlayMessage(OnSoundPlayCompletedListener listener, int msgWhat, long delay) {
        stopRequested = false;
        synchronized (this) {
            if (callbackPending) {
                return;
            }
            if (handler == null) {
                return;
            }
            callbackPending = true;
            // The listener is notified after the delay, independent of the sound's length.
            Message completedMsg = handler.obtainMessage(5, listener);
            handler.sendMessageDelayed(completedMsg, delay);
            // Sent without delay, so the cue starts before the delayed callback fires.
            handler.sendEmptyMessage(msgWhat);
        }
    }

    @Override
    public void onStateChanged(int state, int error) {
        // Stops the current sound on the handler thread, which owns the MediaPlayer.
        if (state == 1 || state == 8) {
            // Copied to a local so the null check and the post use the same reference, since
            // release can null the field on the handler thread.
            Handler h = handler;
            if (h != null) {
                h.post(new Runnable() {

                    @Override
                    public void run() {
                        stopPlayback();
                    }
                });
            }
        }
    }

    @Override
    public void onStartSpeech() {

    }

    @Override
    public void onAsrResults(String result, boolean isLast) {

    }

    @Override
    public void onLongAsrResult(String result, boolean isLast) {

    }

    @Override
    public void onNLPResults(String input, String action, String json) {
        if (handler == null) {
            LogUtils.logWarn(TAG, "onResult but handler is null");
            return;
        }
        // Message 4 stops whatever is playing and plays the success cue.
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onCancel() {
        if (handler == null) {
            LogUtils.logWarn(TAG, "onCancel but handler is null");
            return;
        }
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onStopSpeech() {
        if (handler == null) {
            LogUtils.logWarn(TAG, "onStopSpeech but handler is null");
            return;
        }
        // When the record-end cue finishes, the listener queues message 2, which plays the waiting
        // cue unless message 3 or 4 has set stopRequested in the meantime.
        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.sendEmptyMessage(2);
            }
        };
        Message speechRecordEndMsg = handler.obtainMessage(1, completionListener);
        handler.sendMessage(speechRecordEndMsg);
    }

    @Override
    public void onError(int errorCode) {
        if (handler == null) {
            LogUtils.logWarn(TAG, "onError but handler is null");
            return;
        }
        handler.sendEmptyMessage(3);
    }

    /**
     * The player release and the thread quit are posted, so they run on the handler thread after
     * the messages already queued, which find started false and skip playback.
     */
    public void release() {
        started = false;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if (handlerThread != null) {
                        // Quitting the looper discards any messages still queued after this task.
                        handlerThread.quit();
                        handler = null;
                        handlerThread = null;
                    }
                }
            });
        }
        sInstance = null;
    }

    /**
     * May initialise volume on the caller's thread; message 8 later assigns it again on the
     * handler thread.
     */
    public Volume getVolume() {
        if (volume == null) {
            initVolume();
        }
        return volume;
    }

    /**
     * Creates the thread only while handler is null, so calling it again reuses the thread and
     * only re-queues the volume setup.
     */
    public void start() {
        if (handler == null) {
            handlerThread = new HandlerThread("sound_player");
            handlerThread.start();
            handler = new CHandler(this, handlerThread.getLooper());
        }
        handler.sendEmptyMessage(8);
        started = true;
    }

    public boolean isCallbackPending() {
        return callbackPending;
    }

    public void playSpeechSound(OnSoundPlayCompletedListener listener, long delay) {
        sendPlayMessage(listener, 6, delay);
    }

    public void stop() {
        if (handler == null) {
            LogUtils.logWarn(TAG, "stop but handler is null");
            return;
        }
        handler.sendEmptyMessage(3);
    }

    public interface OnSoundLoadedCompletedListener {
    }

    public interface OnSoundPlayCompletedListener {
        void onCompleted();
    }

    private static class CHandler extends StaticHandler<SoundPlayer> {

        public CHandler(SoundPlayer soundPlayer, Looper looper) {
            super(soundPlayer, looper);
        }

        @Override
        protected void dispatchMessage(Message msg, SoundPlayer host) {
            // Codes: 1 record-end cue with a completion listener, 2 waiting cue, 3 stop, 4 stop
            // then success cue, 5 deliver callback, 6 record-start cue, 7 exit cue, 8 volume
            // setup.
            switch (msg.what) {
                case 1:
                    host.playSound(SPEECH_RECORD_END_SOUND,
                            false, (MediaPlayer.OnCompletionListener) msg.obj);
                    break;
                case 2:
                    if (!host.stopRequested) {
                        host.playSound(SPEECH_RECOGNIZE_WAITING_SOUND, false, null);
                    }
                    break;
                case 3:
                    host.stopRequested = true;
                    host.stopPlayback();
                    break;
                case 4:
                    host.stopRequested = true;
                    host.stopPlayback();
                    host.playSound(SPEECH_RECOGNIZE_SUCCESS_SOUND, false, null);
                    break;
                case 5:
                    try {
                        OnSoundPlayCompletedListener listener = (OnSoundPlayCompletedListener) msg.obj;
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    } finally {
                        // Cleared in finally, so a listener that throws cannot leave later play
                        // requests blocked for good.
                        host.callbackPending = false;
                    }

                    break;
                case 6:
                    host.playSound(SPEECH_RECORD_START_SOUND,
                            false, (MediaPlayer.OnCompletionListener) msg.obj);
                    break;
                case 7:
                    host.playSound("audio/bt_exit.ogg", false, (MediaPlayer.OnCompletionListener) msg.obj);
                    break;
                case 8:
                    host.initVolume();
                    break;

                default:
                    break;
            }
            // Drops the message's reference to its listener before the base dispatch.
            msg.obj = null;
            super.dispatchMessage(msg, host);
        }
    }
}
