/*
 * Drives a remote speech engine for the widget. Public commands check that an engine API has been
 * set, then post messages to a private HandlerThread, where CHandler makes the remote calls for
 * recognition and speech. Results come back through Binder stubs: one SpeechRecognizeListener per
 * recognize source, one SpeechSynthesizerListener and one SDK state listener. These fan the
 * results out to the registered ISpeechEngineListener and ISpeechStateListener lists. setEngineApi
 * must come first, because every command method returns early while engineApi is null. release3
 * clears the engine, drops queued work and quits the thread, and after that this instance no
 * longer runs commands.
 */
package com.coloros.speechassist.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.heytap.speechassist.engine.api.ISDKStateChangeListener;
import com.heytap.speechassist.engine.api.ISpeechAssistantApi;
import com.heytap.speechassist.engine.api.ISpeechRecognizeListener;
import com.heytap.speechassist.engine.api.ITtsListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 语音引擎主动功能处理类
 */

public class SpeechEngineHandlerImpl implements ISpeechEngineHandler {
    private static final String TAG = "SpeechEngineHandlerImpl";
    /**
     * Message codes for CHandler. Each public command removes pending messages of its own code
     * before posting, so only the latest request of each kind stays queued.
     */
    private static final int MSG_START_RECOGNIZE = 3;
    private static final int MSG_STOP_RECOGNIZE = 4;
    private static final int MSG_CANCEL_RECOGNIZE_NOW = 5;
    private static final int MSG_CANCEL_RECOGNIZE = 6;
    private static final int MSG_START_SPEAK = 7;
    private static final int MSG_STOP_SPEAK = 8;

    /**
     * Written by setEngineApi and release3 and read on the handler thread, hence volatile. Null
     * means no engine, and both the public methods and CHandler check for it.
     */
    private volatile ISpeechAssistantApi engineApi;
    /**
     * Recognize listeners cached by recognize source. They are read and filled only inside
     * CHandler, so the plain SparseArray is only touched on the handler thread.
     */
    private SparseArray<SpeechRecognizeListener> recognizeListeners = new SparseArray<>();

    private SpeechSynthesizerListener ttsListener;
    private ISDKStateChangeListener stateChangeListener;
    /**
     * Copy-on-write lists let the Binder callbacks iterate while other threads add or remove
     * listeners, without a ConcurrentModificationException.
     */
    private List<ISpeechStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private List<ISpeechEngineListener> engineListeners = new CopyOnWriteArrayList<>();

    private final HandlerThread handlerThread;
    private final Handler handler;

    /**
     * Read once in the constructor and never refreshed. When the installed assistant is below
     * version 200 and isIFlyVoiceInstalled is true, the recognize and TTS callbacks also push
     * state codes to stateListeners themselves.
     */
    private volatile boolean isAssistantVersionSupported;
    private volatile boolean isIFlyVoiceInstalled;
    /**
     * Language used by the no-argument startRecognize; nothing in this class changes it.
     */
    private String language = "chinese";

    /**
     * Runs on the speech_engine_handler thread and holds its owner only weakly through
     * StaticHandler.
     */
    public static class CHandler extends StaticHandler<SpeechEngineHandlerImpl> {

        public CHandler(SpeechEngineHandlerImpl t, Looper looper) {
            super(t, looper);
        }

        @Override
        protected void dispatchMessage(Message msg, SpeechEngineHandlerImpl t) {
            // Drops the message if release3 or setEngineApi(null) cleared the engine after the
            // message was queued.
            if (t.engineApi == null) { // 上面已经对象判null
                return;
            }

            Intent intent;
            switch (msg.what) {
                case MSG_START_RECOGNIZE:
                    // obj is the Bundle built by startRecognize, holding the language; the whole
                    // Bundle is passed on to beginLongAsr.
                    Bundle data = (Bundle) msg.obj;
                    String language = data.getString("language");
                    LogUtils.logDebugTagged(TAG, "handleMessage, MSG_START_RECOGNIZE, language = " + language);

                    // arg1 carries the recognize source. The first start for a source creates its
                    // listener and later starts reuse it, so the engine gets the same Binder stub
                    // for each source.
                    int recognizeSource = msg.arg1;
                    SpeechRecognizeListener recognizeListener = t.recognizeListeners.get(recognizeSource);
                    if (recognizeListener == null) {
                        recognizeListener = t.createRecognizeListener(recognizeSource);
                        t.recognizeListeners.put(recognizeSource, recognizeListener);
                    }
                    try {
                        LogUtils.logDebugTagged(TAG, "beginLongAsr");
                        // A remote failure is printed and swallowed, and no listener is told that
                        // the start failed.
                        t.engineApi.beginLongAsr(data, recognizeListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_STOP_RECOGNIZE:
                    recognizeSource = msg.arg1;
                    recognizeListener = t.recognizeListeners.get(recognizeSource);
                    if (recognizeListener == null) {
                        recognizeListener = t.createRecognizeListener(recognizeSource);
                        t.recognizeListeners.put(recognizeSource, recognizeListener);
                    }
                    try {
                        // stopLongAsr takes no source, so it stops whatever long recognition the
                        // engine is currently running.
                        t.engineApi.stopLongAsr();
                        LogUtils.logDebugTagged(TAG, "stop recognize end.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // MSG_CANCEL_RECOGNIZE_NOW and MSG_CANCEL_RECOGNIZE make the same stopLongAsr call
                // as a stop; the three cases differ only in their log line.
                case MSG_CANCEL_RECOGNIZE_NOW:
                    try {
                        t.engineApi.stopLongAsr();
                        LogUtils.logDebugTagged(TAG, "cancel recognize now end");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_CANCEL_RECOGNIZE:
                    try {
                        t.engineApi.stopLongAsr();
                        LogUtils.logDebugTagged(TAG, "cancel recognize end");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_START_SPEAK:
                    // obj is expected to be an Intent carrying a sentence extra, and speech events
                    // come back through ttsListener.
                    intent = (Intent) msg.obj;
                    String sentence = intent.getStringExtra("sentence");
                    try {
                        t.engineApi.speak(sentence, t.ttsListener, null);
                        LogUtils.logDebugTagged(TAG, "startSpeak end.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_STOP_SPEAK:
                    try {
                        t.engineApi.stopSpeak();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

            // Calls the empty hook in StaticHandler, not Handler.dispatchMessage(Message).
            super.dispatchMessage(msg, t);
        }
    }

    /**
     * The thread is started first so its Looper exists when CHandler is built. The context is only
     * used to read the two package flags and is not kept.
     */
    public SpeechEngineHandlerImpl(Context context) {
        handlerThread = new HandlerThread("speech_engine_handler");
        handlerThread.start();
        handler = new CHandler(this, handlerThread.getLooper());
        ttsListener = new SpeechSynthesizerListener();
        stateChangeListener = new SpeechStateChangeListener();
        isAssistantVersionSupported = Utils.isNewSpeechAssistant(context);
        isIFlyVoiceInstalled = Utils.isIFlyVoiceInstalled(context);
    }

    /**
     * The source value becomes the listener's sessionId.
     */
    private SpeechRecognizeListener createRecognizeListener(int source) {
        SpeechRecognizeListener recognizeListener = new SpeechRecognizeListener(source);
        return recognizeListener;
    }

    /**
     * Binder stub passed to beginLongAsr. Its callbacks arrive on a Binder thread rather than the
     * handler thread. They fan out to engineListeners, and to stateListeners when the version and
     * package condition described on isAssistantVersionSupported holds.
     */
    public class SpeechRecognizeListener extends ISpeechRecognizeListener.Stub {
        private int sessionId;

        public SpeechRecognizeListener(int sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public boolean onAsrResults(String result, boolean isLast) {
            // Empty or null partial results are not forwarded to anyone.
            if (!TextUtils.isEmpty(result)) {
                LogUtils.logDebugTagged(TAG, "onAsrResult : " + result + ",isFinal:" + isLast);
                if (engineListeners != null) {
                    for (ISpeechEngineListener listener : engineListeners) {
                        if (listener != null) {
                            listener.onAsrResults(result, isLast);
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onLongAsrResult(String s, boolean b) {
            if (!TextUtils.isEmpty(s)) {
                LogUtils.logDebugTagged(TAG, "onLongAsrResult : " + s + ",isFinal:" + b);
                if (engineListeners != null) {
                    for (ISpeechEngineListener listener : engineListeners) {
                        if (listener != null) {
                            listener.onLongAsrResult(s, b);
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onNLPResults(String skill, String intent, String results) {
            if (!TextUtils.isEmpty(skill) && TextUtils.isEmpty(results)) {
                LogUtils.logDebugTagged(TAG, "onNLPResults, skill : " + skill + ",intent:" + intent + ",results:" + results);
                if (engineListeners != null) {
                    for (ISpeechEngineListener listener : engineListeners) {
                        if (listener != null) {
                            listener.onNLPResults(skill, intent, results);
                        }
                    }
                }

                // Under the older-assistant condition, an NLP result also reports state 1 to each
                // state listener.
                if (!isAssistantVersionSupported && isIFlyVoiceInstalled) {
                    for (ISpeechStateListener listener : stateListeners) {

                        if (null == listener) {
                            continue;
                        }
                        listener.onStateChanged(1, 0);
                    }
                }
            }
            return false;
        }

        @Override
        public void onStart() {
            LogUtils.logDebugTagged(TAG, "onStartSpeech");
            if (engineListeners != null) {
                for (ISpeechEngineListener listener : engineListeners) {
                    if (listener != null) {
                        listener.onStartSpeech();
                    }
                }
            }
            // Under the same condition, speech start maps to state 2, onFinish maps to 4, and
            // cancel, error, TTS interruption and TTS completion map to 1. These are the same
            // codes SpeechStateChangeListener logs as RECORDING, RECOGNIZING and IDLE.
            if (!isAssistantVersionSupported&&isIFlyVoiceInstalled) {
                for (ISpeechStateListener listener : stateListeners) {
                    if (null == listener) {
                        continue;
                    }
                    listener.onStateChanged(2, 0);
                }
            }
        }

        @Override
        public void onFinish() {
            LogUtils.logDebugTagged(TAG, "onStopSpeech");
            if (engineListeners != null) {
                for (ISpeechEngineListener listener : engineListeners) {
                    if (listener != null) {
                        listener.onStopSpeech();
                    }
                }
            }
            if (!isAssistantVersionSupported&&isIFlyVoiceInstalled) {
                for (ISpeechStateListener listener : stateListeners) {
                    if (null == listener) {
                        continue;
                    }
                    listener.onStateChanged(4, 0);
                }
            }
        }

        @Override
        public void onCancel() {
            LogUtils.logDebugTagged(TAG, "onCancel");
            if (engineListeners != null) {
                for (ISpeechEngineListener listener : engineListeners) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }
            if (!isAssistantVersionSupported&&isIFlyVoiceInstalled) {
                for (ISpeechStateListener listener : stateListeners) {
                    if (null == listener) {
                        continue;
                    }
                    listener.onStateChanged(1, 0);
                }
            }
        }

        @Override
        public boolean onVolume(int volume) {
            // Rescales the engine volume before it goes out as state 16. Values 3 to 30 map to 3
            // through 9, and values above 30 are sent as 30 without the division. For example, 7
            // gives 7/3 = 2, then 2 is added to make 4; 15 gives 15/3 - 1 = 4; 30 gives 30/3 - 1 =
            // 9.
            if (volume > 30) {
                volume = 30;
            } else if (volume <= 2) {
                // 如果小于等于2，则直接使用语音助手返回的音量值
            } else {
                if (volume > 8) {
                    volume = volume / 3 - 1;
                } else {
                    volume = volume / 3;
                }
                if (volume < 3) {
                    volume += 2;
                }
            }

            // Volume reaches state listeners whatever the assistant version, unlike the other
            // state pushes in this listener.
            for (ISpeechStateListener listener : stateListeners) {

                if (null == listener) {
                    continue;
                }
                listener.onStateChanged(16, volume);
            }
            return false;
        }

        @Override
        public boolean error(int error, String errorMessage) {
            LogUtils.logDebugTagged(TAG, "onError, errorCode = " + error);
            if (engineListeners != null) {
                for (ISpeechEngineListener listener : engineListeners) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            }
            // Under the older-assistant condition, the error code is also passed as the value that
            // comes with state 1.
            if (!isAssistantVersionSupported&&isIFlyVoiceInstalled) {
                for (ISpeechStateListener listener : stateListeners) {

                    if (null == listener) {
                        continue;
                    }
                    listener.onStateChanged(1, error);
                }
            }
            return false;
        }
    }

    /**
     * Receives TTS events for speak. It only pushes state codes, 8 on start and 1 on interruption
     * or completion, and only under the older-assistant condition.
     */
    private class SpeechSynthesizerListener extends ITtsListener.Stub {

        @Override
        public void onSpeakStart() {
            if (!isAssistantVersionSupported&&isIFlyVoiceInstalled) {
                for (ISpeechStateListener listener : stateListeners) {

                    if (null == listener) {
                        continue;
                    }
                    listener.onStateChanged(8, 0);
                }
            }
        }

        @Override
        public void onSpeakInterrupted(int utteranceId) {
            if (!isAssistantVersionSupported&&isIFlyVoiceInstalled) {
                for (ISpeechStateListener listener : stateListeners) {

                    if (null == listener) {
                        continue;
                    }
                    listener.onStateChanged(1, 0);
                }
            }
        }

        @Override
        public void onSpeakCompleted() {
            if (!isAssistantVersionSupported&&isIFlyVoiceInstalled) {
                for (ISpeechStateListener listener : stateListeners) {

                    if (null == listener) {
                        continue;
                    }
                    listener.onStateChanged(1, 0);
                }
            }
        }
    }

    /**
     * Uses recognize source 0 and the default language.
     */
    @Override
    public void startRecognize() {
        startRecognize(0, language);
    }

    @Override
    public void stopRecognize() {
        // Stops recognize source 0.
        stopRecognizeByType(0);
    }

    /**
     * type travels in arg1, and a stop that is queued but not yet handled is replaced by this one.
     */
    public void stopRecognizeByType(int type) {
        LogUtils.logDebugTagged(TAG, "stopRecognize.");
        if (engineApi == null) {
            LogUtils.logError(TAG, "stopRecognize, engine bind handler is null.");
            return;
        }
        handler.removeMessages(MSG_STOP_RECOGNIZE);
        handler.sendMessage(handler.obtainMessage(MSG_STOP_RECOGNIZE, type, 0, null));
    }

    /**
     * The start is posted with a 300 ms delay after any pending start is removed, so calls within
     * that window collapse into the last one, whatever its source. Example: starts for source 0
     * and then source 1, 100 ms apart, leave only the source 1 start, handled about 300 ms after
     * the second call.
     */
    public void startRecognize(int recognizeSource, String language) {
        if (engineApi == null) {
            LogUtils.logError(TAG, "startRecognize, engine bind handler is null.");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("language", language);
        LogUtils.logDebugTagged(TAG, "startRecognize, language = " +
                language + ", type = " + recognizeSource);
        handler.removeMessages(MSG_START_RECOGNIZE);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_START_RECOGNIZE, recognizeSource, 0, bundle),
                300);
    }

    @Override
    public void startSpeak() {
        LogUtils.logDebugTagged(TAG, "cancelRecognize.");
        if (engineApi == null) {
            LogUtils.logError(TAG, "cancelRecognize, engine bind handler is null.");
            return;
        }
        handler.removeMessages(MSG_CANCEL_RECOGNIZE);
        handler.sendMessage(handler.obtainMessage(MSG_CANCEL_RECOGNIZE));
    }

    /**
     * Posted without delay; the handler then calls engineApi.stopSpeak.
     */
    @Override
    public void stopSpeak() {
        LogUtils.logDebugTagged(TAG, "stopSpeak");
        if (engineApi == null) {
            LogUtils.logError(TAG, "stopSpeak, engine bind handler is null.");
            return;
        }
        handler.removeMessages(MSG_STOP_SPEAK);
        handler.sendMessage(handler.obtainMessage(MSG_STOP_SPEAK));
    }

    /**
     * Queues only a stop of long recognition; the handler thread keeps running until release3.
     */
    @Override
    public void release() {
        LogUtils.logDebugTagged(TAG, "cancelRecognizeNow.");
        if (engineApi == null) {
            LogUtils.logError(TAG, "cancelRecognizeNow, engine bind handler is null.");
            return;
        }
        handler.removeMessages(MSG_CANCEL_RECOGNIZE_NOW);
        handler.sendMessage(handler.obtainMessage(MSG_CANCEL_RECOGNIZE_NOW));
    }

    /**
     * Exposes the Looper of the thread that sends engine commands, so callers can post work onto
     * that same thread.
     */
    @Override
    public Looper getLooper() {
        return handlerThread.getLooper();
    }

    public void removeEngineListener(ISpeechEngineListener listener) {
        if (engineListeners != null) {
            engineListeners.remove(listener);
        }
    }

    public void removeStateListener(ISpeechStateListener listener) {
        if (stateListeners != null) {
            stateListeners.remove(listener);
        }
    }

    /**
     * Registers the shared stateChangeListener with each non-null engine it is given. A
     * registration failure is printed but the engine stays assigned. Passing null makes later
     * commands return early.
     */
    public void setEngineApi(ISpeechAssistantApi engineApi) {
        try {
            this.engineApi = engineApi;
            if (this.engineApi != null){
                this.engineApi .addSpeechStateChangeListener(stateChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The contains check keeps a listener from being added twice, so it receives each state only
     * once.
     */
    public void addStateListener(ISpeechStateListener listener) {
        if (stateListeners != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    @Override
    public void registerListener(ISpeechEngineListener listener) {
        if (engineListeners != null && !engineListeners.contains(listener)) {
            engineListeners.add(listener);
        }
    }

    /**
     * Engine state codes 1, 2 and 4 are forwarded unchanged, with value 0, to each non-null state
     * listener.
     */
    private class SpeechStateChangeListener extends ISDKStateChangeListener.Stub {
        @Override
        public void onStateChanged(int stateCode) {
            int state = 1;
            switch (stateCode) {
                case 1:
                    LogUtils.logDebugTagged(TAG, "onStateChanged, state = IDLE");
                    state = 1;
                    break;
                case 2:
                    LogUtils.logDebugTagged(TAG, "onStateChanged, state = RECORDING");
                    state = 2;
                    break;
                case 4:
                    LogUtils.logDebugTagged(TAG, "onStateChanged, state = RECOGNIZING");
                    state = 4;
                    break;
                case 8:
                    LogUtils.logDebugTagged(TAG, "onStateChanged, state = SPEAKING");
                    break;
            }
            for (ISpeechStateListener listener : stateListeners) {

                if (null == listener) {
                    continue;
                }
                listener.onStateChanged(state, 0);
            }
        }
    }

    /**
     * A missing engine and a failed remote call both surface as IllegalAccessException, never as a
     * default value.
     */
    @Override
    public int getRecognizeState() throws IllegalAccessException {
        if (engineApi == null) {
            LogUtils.logError(TAG, "getRecognizeState, bind handler is null.");
            throw new IllegalAccessException("get recognize state error, handler is null.");
        }

        int stateValue;
        try {
            stateValue = engineApi.getRecognizeState();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalAccessException("get recognize state error");
        }
        return stateValue;
    }

    /**
     * Follows the same failure rules as getRecognizeState.
     */
    @Override
    public boolean isIdle() throws IllegalAccessException {
        if (engineApi == null) {
            LogUtils.logError(TAG, "isIdle, bind handler is null.");
            throw new IllegalAccessException("get recognize state error, handler is null.");
        }
        try {
            LogUtils.logDebugTagged(TAG, "isIdle, mEngineHandler.isIdle() = " + engineApi.isIdle());
            return engineApi.isIdle();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalAccessException("get recognize state error");
        }
    }

    /**
     * Unlike the two methods above, a missing engine or a failed call yields false instead of an
     * exception.
     */
    @Override
    public boolean isSpeaking() {
        boolean flag = false;
        if (engineApi == null) {
            LogUtils.logError(TAG, "isSpeaking, bind handler is null.");
            return flag;
        }
        try {
            flag = engineApi.isSpeaking();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Final teardown. Clearing engineApi makes commands return early, and removing all callbacks
     * drops queued and delayed messages such as a pending 300 ms start. quitSafely then ends the
     * thread, which is final and is not started again.
     */
    public void release3() {
        engineApi = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }
}
