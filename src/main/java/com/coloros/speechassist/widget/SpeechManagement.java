/*
 * Manages the connection to the speech engine service and wires the engine handler to the widget's
 * listeners. Bind and unbind run as messages on a main-looper handler, so they happen in call
 * order on the main thread. When the service connects, its Binder becomes the engine API, and init
 * hands it to SpeechEngineHandlerImpl. On the first connection, init also registers the accepter
 * and the sound player as listeners. disconnectSpeechService queues stop commands, removes those
 * listeners and then queues the unbind, which tears down the engine handler and unbinds the
 * accepter from the engine.
 */
package com.coloros.speechassist.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.heytap.speechassist.engine.api.ISpeechAssistantApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * @class describe <p>This class provides interfaces for speech service connect or
 * disconnect and get speech engine handler interface </>
 *
 */

public class SpeechManagement {
    private static final String TAG = "SpeechManagement";
    /**
     * Action used to find the engine service; binding goes ahead only when exactly one service
     * answers it.
     */
    private static final String INTENT_ACTION_ENGINE = "com.heytap.speechassist.action.ENGINE_API";
    private static final int MSG_BIND_SERVICE = 1;
    private static final int MSG_UNBIND_SERVICE = 2;

    private Context context;
    private SpeechEngineHandlerImpl engineHandler;
    private SpeechAccepterManagement accepterManagement;

    private ISpeechAssistantApi engineApi;
    private ServiceConnection serviceConnection;

    private List<ISpeechServiceListener> serviceListeners = new CopyOnWriteArrayList<>();
    private Handler handler;
    private MicrophoneAnimationView microphoneView;

    /**
     * Set from the result of bindService and again on connection. It guards against binding twice
     * and against unbinding when nothing is bound.
     */
    private volatile boolean isServiceBound;
    /**
     * True after the first init that follows a connection. disconnectSpeechService clears it so
     * the next connection registers the listeners again.
     */
    private volatile boolean initialized;

    private static class CHandler extends StaticHandler<SpeechManagement> {

        public CHandler(SpeechManagement t, Looper looper) {
            super(t, looper);
        }

        @Override
        protected void dispatchMessage(Message msg, SpeechManagement t) {
            Intent intent;
            switch (msg.what) {
                case MSG_BIND_SERVICE:
                    LogUtils.logInfo(TAG, "CHandler handleMessage, MSG_BIND_SERVICE, t.mHasBindService = " + t.isServiceBound);

                    try {
                        if (!t.isServiceBound) {
                            intent = new Intent(INTENT_ACTION_ENGINE);
                            Intent explicitService = Utils.resolveExplicitIntent(t.context, intent);
                            if (explicitService != null) {
                                // A positive arg1 starts the service in the foreground before
                                // binding. connectSpeechService always sends 0, so from there this
                                // only binds.
                                boolean isNeedStart = msg.arg1 > 0 ? true : false;

                                LogUtils.logDebugTagged(TAG, "CHandler explicitService.getPackage() = " + explicitService.getPackage() + ", explicitService.getAction() = " + explicitService.getAction() + ", isNeedStart = " + isNeedStart);

                                if (isNeedStart) {
                                    t.context.startForegroundService(explicitService);
                                }
                                // BIND_AUTO_CREATE creates the service if needed. A false return
                                // leaves isServiceBound false, so a later bind request tries
                                // again.
                                t.isServiceBound = t.context.bindService(explicitService, t.serviceConnection, Context.BIND_AUTO_CREATE);
                            } else {
                                LogUtils.logError(TAG, "CHandler explicitService == null, can not bind service");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_UNBIND_SERVICE:
                    LogUtils.logInfo(TAG, "CHandler handleMessage, MSG_UNBIND_SERVICE mHasBindService = " + t.isServiceBound);
                    if (t.isServiceBound) {
                        try {
                            // An IllegalArgumentException, thrown when the connection is not
                            // registered, is printed and the teardown still continues.
                            t.context.unbindService(t.serviceConnection);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        t.isServiceBound = false;
                        // release3 ends the engine handler's thread and drops any of its messages
                        // not yet handled.
                        t.engineHandler.release3();
                        t.accepterManagement.unbindEngine();
                    }
                    break;
            }
        }
    }

    /**
     * The engine handler is built once here and kept for the life of this object. The handler uses
     * the main looper, so bind and unbind run on the main thread.
     */
    public SpeechManagement(Activity context, MicrophoneAnimationView microphoneView) {
        this.context = context;
        this.microphoneView = microphoneView;
        accepterManagement = new SpeechAccepterManagement(context);
        accepterManagement.setAcceptAdapter(this.microphoneView);
        serviceConnection = new ServiceConnectionImpl();
        engineHandler = new SpeechEngineHandlerImpl(context);
        handler = new CHandler(this, Looper.getMainLooper());
    }

    public void connectSpeechService() {
        LogUtils.logDebugTagged(TAG, "connectSpeechService mHasBindService = " + isServiceBound);
        // arg1 0 means bind without starting the service first.
        handler.sendMessage(handler.obtainMessage(MSG_BIND_SERVICE, 0, 0));
    }

    public void disconnectSpeechService() {
        LogUtils.logDebugTagged(TAG, "disconnectSpeechService mHasBindService = " + isServiceBound);
        // The stops are only queued on the engine thread here; the unbind posted below runs later
        // on the main thread.
        if (engineHandler != null) {
            engineHandler.stopSpeak();
            engineHandler.stopRecognize();
        }
        // Cleared before the unbind so that init on a later connection repeats the full listener
        // wiring.
        initialized = false;
        if (engineHandler!=null){
            // Removes the listeners that init registered. The accepter's bindEngine is undone by
            // unbindEngine when the unbind message runs.
            engineHandler.removeEngineListener(SoundPlayer.getInstance(context));
            engineHandler.removeStateListener(accepterManagement);
            engineHandler.removeStateListener(SoundPlayer.getInstance(context));
            removeServiceListener(accepterManagement);
        }
        handler.sendEmptyMessage(MSG_UNBIND_SERVICE);
    }

    public ISpeechEngineHandler getEngineHandler() {
        return engineHandler;
    }

    public void addServiceListener(ISpeechServiceListener serviceListener) {
        if (serviceListeners != null && !serviceListeners.contains(serviceListener)) {
            serviceListeners.add(serviceListener);
        }
    }

    public void removeServiceListener(ISpeechServiceListener serviceListener) {
        if (serviceListeners != null) {
            serviceListeners.remove(serviceListener);
        }
    }

    /**
     * Runs on every connection. The engine API is always passed on, but the listener wiring runs
     * only while initialized is false, so a system reconnect does not register listeners again.
     */
    private void init() {
        if (initialized) {
            LogUtils.logDebugTagged(TAG, "init have init.");
            if (engineHandler != null) {
                engineHandler.setEngineApi(engineApi);
            }
            return;
        }

        LogUtils.logInfo(TAG, "init");
        if (engineHandler != null) {
            engineHandler.setEngineApi(engineApi);
        }
        initialized = true;
        accepterManagement.bindEngine(engineHandler);
        engineHandler.registerListener(SoundPlayer.getInstance(context));
        engineHandler.addStateListener(accepterManagement);
        engineHandler.addStateListener(SoundPlayer.getInstance(context));
        addServiceListener(accepterManagement);
    }

    // 拦截service回调实现
    private final class ServiceConnectionImpl implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.logInfo(TAG, "ServiceConnectionImpl service connected");
            isServiceBound = true;
            // init runs before onConnected, so the accepter hears of the connection only after the
            // engine handler holds the API.
            engineApi = ISpeechAssistantApi.Stub.asInterface(service);
            init();
            accepterManagement.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.logInfo(TAG, "ServiceConnectionImpl service disconnected");
            // initialized is left true here, so if the system reconnects later, init only hands
            // the new engineApi to the engine handler. The binding stays registered, so
            // isServiceBound stays true until the unbind.
            accepterManagement.onDisconnected(0);
        }
    }

}
