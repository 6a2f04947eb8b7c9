/*
 * Turns press gestures (accept, hold, release) and engine state callbacks into engine commands and
 * adapter events spread over two handlers. The accepter given to the adapter posts messages to
 * EngineMsgHandler on the engine's looper, which uses the cached recognizeState to decide whether
 * to start or stop recognition, or to start or stop speech. State flows the other way:
 * onStateChanged caches it and posts MSG_UPDATE_RECOGNIZE_STATUS to the engine handler, which
 * relays it as MSG_NOTIFY_ADAPTER to MainHandler and from there to the adapter's onEvent.
 * Recognition starts through SoundPlayer: the start cue plays, and its delayed callback posts
 * MSG_START_RECOGNIZE_AFTER_SOUND. bindEngine must be called before any message can be sent.
 */
package com.coloros.speechassist.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class SpeechAccepterManagement implements ISpeechServiceListener,
        ISpeechStateListener {

    private static final String TAG = "SpeechAccepterManagement";
    // Message sent to the main handler to forward a state to the adapter.
    private static final int MSG_NOTIFY_ADAPTER = 0;
    /**
     * Carries the state in arg1, plus the error in arg2 for state 16, from onStateChanged to the
     * engine handler, which relays both values unchanged to MainHandler.
     */
    private static final int MSG_UPDATE_RECOGNIZE_STATUS = 1;
    private static final int MSG_ACCEPT = 3;
    private static final int MSG_HOLD = 4;
    private static final int MSG_RELEASE = 5;
    private static final int MSG_STOP_SPEAK = 6;
    private static final int MSG_CANCEL = 7;
    private static final int MSG_START_RECOGNIZE_AFTER_SOUND = 8;
    private static final int MSG_SOUND_PLAY_STOP = 10;
    private final Context context;
    private final SoundPlayer soundPlayer;
    protected SpeechAcceptAdapter acceptAdapter;
    protected ISpeechEngineHandler engineHandler;
    /**
     * Volatile because the connection callbacks write it while the accepter and the engine thread
     * read it; each accepter method checks it.
     */
    private volatile boolean serviceBound;
    /**
     * resetState leaves it true, so state 16 reports are dropped until the next
     * notifyRecognizeState clears it.
     */
    private volatile boolean recognizeBlocked;
    private Handler engineMsgHandler;
    /**
     * Last state cached by onStateChanged (1, 2 or 8) and put back to 1 by resetState; state 16
     * does not change it, and MSG_ACCEPT chooses its action by this value.
     */
    private int recognizeState = 1;

    public SpeechAccepterManagement(Context context) {
        this.context = context;
        soundPlayer = SoundPlayer.getInstance(context);
        // Creates the volume on this thread before start(), so it exists before any play message
        // is handled.
        soundPlayer.getVolume();
        soundPlayer.start();

        // Assigned here because the field declared further down has no initializer.
        mainHandler = new MainHandler(this);
    }

    /**
     * Returns true only when the context is an Activity with fragment back-stack entries;
     * MSG_ACCEPT ignores presses while this holds.
     */
    private boolean hasBackStack() {
        if (context != null && context instanceof Activity) {
            return ((Activity) context).getFragmentManager().getBackStackEntryCount() > 0;
        }
        return false;
    }

    /**
     * The callback runs on SoundPlayer's thread about 250 ms after the start cue is queued. It
     * checks the binding again, because that may change during the delay, and removes any queued
     * accept and start messages so exactly one start request is left.
     */
    private void startRecognizeAfterSound() {
        soundPlayer.playSpeechSound(new SoundPlayer.OnSoundPlayCompletedListener() {
            @Override
            public void onCompleted() {
                LogUtils.logVerbose(TAG, "Play start speech sound completed.");
                if (engineMsgHandler == null) {
                    LogUtils.logWarn(TAG, "engine msg handler is null.");
                    return;
                }
                if (!serviceBound) {
                    LogUtils.logWarn(TAG, "engine has be unbound or disabled.");
                    return;
                }
                engineMsgHandler.removeMessages(MSG_ACCEPT);
                engineMsgHandler.removeMessages(MSG_START_RECOGNIZE_AFTER_SOUND);
                engineMsgHandler.sendMessage(
                        Message.obtain(engineMsgHandler, MSG_START_RECOGNIZE_AFTER_SOUND));
            }
        }, 250);
    }

    /**
     * Runs on an abnormal disconnect: it blocks state 16 reports, drops queued status updates on
     * both handlers and resets the cached state to 1. The cue is then stopped through the engine
     * thread, or directly on SoundPlayer when no engine handler is bound.
     */
    private void resetState() {
        LogUtils.logDebugTagged(TAG, "resetState");
        recognizeBlocked = true;
        mainHandler.removeMessages(MSG_UPDATE_RECOGNIZE_STATUS);
        recognizeState = 1;
        if (engineMsgHandler != null) {
            engineMsgHandler.removeMessages(MSG_UPDATE_RECOGNIZE_STATUS);
            engineMsgHandler.sendEmptyMessage(MSG_SOUND_PLAY_STOP);
        } else if (soundPlayer != null) {
            soundPlayer.stop();
        }
    }

    /**
     * Drops queued status updates on both handlers before queuing idle, so an older state cannot
     * reach the adapter after idle.
     */
    private void setIdleState() {
        recognizeBlocked = true;
        if (engineMsgHandler != null) {
            engineMsgHandler.removeMessages(MSG_UPDATE_RECOGNIZE_STATUS);
        }
        mainHandler.removeMessages(MSG_UPDATE_RECOGNIZE_STATUS);
        notifyRecognizeState(1);
    }

    /**
     * Clears recognizeBlocked only when the message can actually be sent; with no engine handler,
     * the flag keeps its value.
     */
    private void notifyRecognizeState(int state) {
        LogUtils.logDebugTagged(TAG, "send recognize state changed msg. " + state);
        if (engineMsgHandler == null) {
            LogUtils.logWarn(TAG, "engine msg handler is null.");
            return;
        }
        recognizeBlocked = false;
        engineMsgHandler.sendMessage(
                Message.obtain(engineMsgHandler, MSG_UPDATE_RECOGNIZE_STATUS, state, 0));
    }

    /**
     * Example: state 16 with error 3, while not blocked, becomes message (16, 3) on the engine
     * handler and then adapter.onEvent(16, 3); recognizeState keeps its previous value.
     */
    @Override
    public void onStateChanged(int state, int error) {
        switch (state) {
            case 1:
                LogUtils.logDebugTagged(TAG, "onStateChanged, state = STATE_IDLE");
                recognizeState = 1;
                setIdleState();
                break;
            case 2:
                LogUtils.logDebugTagged(TAG, "onStateChanged, state = STATE_RECORD");
                recognizeState = 2;
                notifyRecognizeState(2);
                break;
            case 8:
                LogUtils.logDebugTagged(TAG, "onStateChanged, state = STATE_SPEAKING");
                recognizeState = 8;
                notifyRecognizeState(8);
                break;
            case 16:
                if (recognizeBlocked) {
                    // nothing to do.
                    break;
                }
                if (engineMsgHandler == null) {
                    LogUtils.logWarn(TAG, "engine msg handler is null.");
                    break;
                }
                engineMsgHandler.sendMessage(
                        Message.obtain(engineMsgHandler, MSG_UPDATE_RECOGNIZE_STATUS, 16, error));
                break;
        }
    }

    public void onConnected() {
        LogUtils.logDebugTagged(TAG, "onConnected");
        serviceBound = true;
    }

    public void onDisconnected(int reason) {
        LogUtils.logInfo(TAG, "onDisconnected " + reason);
        // A reason of 0 skips the reset; any other value resets state and stops the cue before the
        // bound flag is cleared.
        if (reason != 0) {
            resetState();
        }
        serviceBound = false;
    }

    /**
     * A null token removes every queued message and callback; with the handler gone, later
     * accepter calls log a warning and return.
     */
    void unbindEngine() {
        if (engineMsgHandler != null) {
            engineMsgHandler.removeCallbacksAndMessages(null);
            engineMsgHandler = null;
        }
        serviceBound = false;
    }

    /**
     * adapter must be non-null, because it is given the accepter straight away.
     */
    public void setAcceptAdapter(SpeechAcceptAdapter adapter) {
        acceptAdapter = adapter;
        adapter.setAccepter(accepter);
    }

    public void bindEngine(ISpeechEngineHandler handler) {
        engineHandler = handler;
        // EngineMsgHandler runs on the engine handler's looper, so every engine call below happens
        // on that thread.
        engineMsgHandler = new EngineMsgHandler(this, handler.getLooper());
    }

    public interface SpeechAccepter {
        public void accept(boolean isMediaButton);

        public void hold();

        public void release();
    }

    public interface SpeechAcceptAdapter {
        public void onEvent(int what, int arg);

        public void setAccepter(SpeechAccepter accepter);

        public void onHold(int state);

        public void onRelease(int state);
    }

    /**
     * Given to the adapter by setAcceptAdapter; each method checks the binding and the engine
     * handler before posting.
     */
    private SpeechAccepter accepter = new SpeechAccepter() {


        @Override
        public void accept(boolean isMediaButton) {
            if (!serviceBound) {
                LogUtils.logWarn(TAG, "accept service not bind");
                Toast.makeText(context,
                        R.string.service_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (engineMsgHandler == null) {
                LogUtils.logWarn(TAG, "engine msg handler is null.");
                return;
            }
            // Removes queued accept and start-after-sound messages, so quick repeated presses
            // collapse into the latest accept.
            engineMsgHandler.removeMessages(MSG_START_RECOGNIZE_AFTER_SOUND);
            engineMsgHandler.removeMessages(MSG_ACCEPT);
            LogUtils.logDebugTagged(TAG, "accept isMediaButton = " + isMediaButton);
            engineMsgHandler.sendMessage(
                    Message.obtain(engineMsgHandler, MSG_ACCEPT,
                            isMediaButton ? 1 : 0, 0));

        }

        @Override
        public void hold() {
            if (!serviceBound) {
                LogUtils.logWarn(TAG, "hold service not bind");
                Toast.makeText(context,
                        R.string.service_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (engineMsgHandler == null) {
                LogUtils.logWarn(TAG, "engine msg handler is null.");
                return;
            }
            engineMsgHandler.sendMessage(
                    Message.obtain(engineMsgHandler, MSG_HOLD));
        }

        @Override
        public void release() {
            if (engineMsgHandler == null) {
                LogUtils.logWarn(TAG, "engine msg handler is null.");
                return;
            }
            if (!serviceBound) {
                Toast.makeText(context,
                        R.string.service_error, Toast.LENGTH_SHORT).show();
                return;
            }
            engineMsgHandler.sendMessage(
                    Message.obtain(engineMsgHandler, MSG_RELEASE));
        }
    };
    private Handler mainHandler;

    private static class EngineMsgHandler extends
            StaticHandler<SpeechAccepterManagement> {

        /**
         * Set when a hold interrupts speech; the next release is then used up here without calling
         * onRelease, so that press does not also count as a release.
         */
        private boolean speakingHoldPending = false;

        public EngineMsgHandler(SpeechAccepterManagement host, Looper looper) {
            super(host, looper);
        }

        @Override
        protected void dispatchMessage(Message msg, SpeechAccepterManagement host) {
            int what = msg.what;
            ISpeechEngineHandler engineHandler = host.engineHandler;

            // With no engine handler bound, every message is dropped here, including status
            // relays.
            if (engineHandler == null) {
                LogUtils.logError(TAG, "engine handler is null");
                return;
            }
            switch (what) {
                case MSG_ACCEPT: {
                    LogUtils.logInfo(TAG, "handle accept msg.");
                    // When unbound or while a back stack exists, the current state is sent back to
                    // the adapter instead of acting.
                    if (!host.serviceBound || host.hasBackStack()) {
                        LogUtils.logInfo(TAG, "accept return " + host.serviceBound);
                        host.mainHandler.sendMessage(
                                Message.obtain(host.mainHandler,
                                        MSG_NOTIFY_ADAPTER, host.recognizeState, 0));
                        return;
                    }
                    // Speech takes priority: a press while speaking only stops the speech.
                    if (engineHandler.isSpeaking()) {
                        engineHandler.stopSpeak();
                        return;
                    }
                    try {
                        int state = host.recognizeState;
                        LogUtils.logDebugTagged(TAG, "accept msg state " + state);
                        switch (state) {
                            case 1:
                            case 8:
                                LogUtils.logInfo(TAG, "Idle state, sHandler.getRecognizeState() = " +
                                        engineHandler.getRecognizeState());
                                // A pending cue callback means a start is already under way, so a
                                // repeated press is ignored.
                                if (host.soundPlayer.isCallbackPending()) {
                                    LogUtils.logInfo(TAG,
                                            "accept, but playing sound and start recognized.");
                                    return;
                                }
                                // The start cue plays first; recognition starts when its callback
                                // posts MSG_START_RECOGNIZE_AFTER_SOUND.
                                if (engineHandler.isIdle() || engineHandler.isSpeaking()) {
                                    host.startRecognizeAfterSound();
                                    return;
                                } else {
                                    LogUtils.logInfo(TAG, "accept, but engine not idle.");
                                    return;
                                }
                            case 2:
                                LogUtils.logInfo(TAG, "Recording state");
                                engineHandler.stopRecognize();
                                return;
                            case 4:
                                LogUtils.logInfo(TAG, "Recognizing state");
                                engineHandler.startSpeak();
                                return;
                            case 16:
                                LogUtils.logInfo(TAG, "Recording state");
                                engineHandler.stopRecognize();
                                return;
                            default:
                                return;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                case MSG_HOLD: {
                    LogUtils.logInfo(TAG, "handle hold msg. " + host.recognizeState);
                    if (engineHandler.isSpeaking()) {
                        engineHandler.stopSpeak();
                        LogUtils.logInfo(TAG, "handle hold msg is speaking.");
                        speakingHoldPending = true;
                        break;
                    }
                    SpeechAcceptAdapter adapter = host.acceptAdapter;
                    if (adapter != null) {
                        adapter.onHold(host.recognizeState);
                    }
                    break;
                }
                case MSG_RELEASE: {
                    LogUtils.logInfo(TAG, "handle release msg. " + host.recognizeState);
                    if (speakingHoldPending) {
                        LogUtils.logInfo(TAG, "handle release msg is speaking.");
                        speakingHoldPending = false;
                        return;
                    }
                    SpeechAcceptAdapter adapter = host.acceptAdapter;
                    if (adapter != null) {
                        adapter.onRelease(host.recognizeState);
                    }
                    break;
                }
                case MSG_START_RECOGNIZE_AFTER_SOUND: {
                    LogUtils.logInfo(TAG, "handle start rec after sound msg.");
                    try {
                        // Checks the engine again, because its state may change during the cue
                        // delay.
                        if (engineHandler.isIdle() || engineHandler.isSpeaking()) {
                            engineHandler.startRecognize();
                        }
                        break;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        break;
                    }

                }
                case MSG_SOUND_PLAY_STOP: {
                    host.soundPlayer.stop();
                    break;
                }
                case MSG_UPDATE_RECOGNIZE_STATUS: {
                    // Relays arg1 and arg2 unchanged, so the adapter gets the state and error pair
                    // from onStateChanged.
                    host.mainHandler.sendMessage(
                            Message.obtain(host.mainHandler, MSG_NOTIFY_ADAPTER,
                                    msg.arg1, msg.arg2));
                    return;
                }
                case MSG_STOP_SPEAK: {
                    LogUtils.logInfo(TAG, "handle stop speak msg.");
                    engineHandler.stopSpeak();
                    break;
                }
                case MSG_CANCEL: {
                    LogUtils.logInfo(TAG, "handle cancel msg.");
                    engineHandler.release();
                    break;
                }
            }
        }
    }

    /**
     * Forwards MSG_NOTIFY_ADAPTER to the adapter's onEvent, skipping it when no adapter is set.
     */
    static class MainHandler extends StaticHandler<SpeechAccepterManagement> {
        public MainHandler(SpeechAccepterManagement host) {
            super(host);
        }

        @Override
        protected void dispatchMessage(Message message, SpeechAccepterManagement host) {
            switch (message.what) {
                case MSG_NOTIFY_ADAPTER: {
                    SpeechAcceptAdapter adapter = host.acceptAdapter;
                    if (adapter != null) {
                        adapter.onEvent(message.arg1, message.arg2);
                    }
                    break;
                }
            }
            super.dispatchMessage(message, host);
        }
    }
}
