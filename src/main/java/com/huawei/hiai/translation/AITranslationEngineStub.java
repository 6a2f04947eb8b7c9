/*
 * Binds to the system translation service, fetches a per-client translation interface, and
 * forwards text, detection, support and streaming-voice requests to it. Every request passes the
 * same binder callback object, MyCallback. MyCallback runs on binder threads and only posts
 * numbered messages to mHandler. mHandler then calls the matching user callback on the thread that
 * constructed this stub. The order is: constructor, then init binds, then onServiceConnected gets
 * the interface and asks it to init, then the service's onInit or onUnInit comes back through the
 * handler. Request methods do nothing while the interface is null, and RemoteExceptions are only
 * logged.
 */
package com.huawei.hiai.translation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AIDL接口填充类
 * 外部调用翻译功能是通过这个类的对象间接调用AIDL接口实现的
 */

public final class AITranslationEngineStub {
    /**
     * Used for both bindService and unbindService; destroy nulls it so the unbind happens once.
     */
    private Context mContext;
    /**
     * Held by AutoVoiceTranslationRunnable for a whole streaming session, so two sessions cannot
     * interleave their frames.
     */
    private final Object mLock = new Object();
    /**
     * Set when the binding connects and cleared on disconnect or destroy.
     */
    private ITranslationService mService;
    /**
     * User-facing callbacks are read on the handler thread; when one is null, the matching event
     * is silently dropped.
     */
    private TextCallback mTextCallback;
    private VoiceCallback mVoiceCallback;
    private DetectCallback mDetectCallback;
    private SupportCallback mSupportCallback;
    private InitCallback mInitCallback;
    private TTSCallback mTTSCallback;
    private ExecutorService mExecutorService;
    private AIServiceConnection mConnection;
    /**
     * A single binder callback shared by all requests, so replies are told apart only by which
     * callback method the service invokes.
     */
    private ITranslationCallback mCallback;
    /**
     * Null until onServiceConnected succeeds; every request method checks it before calling the
     * service.
     */
    private ITranslationInterface mITranslationInterface;

    /**
     * The key (the caller's package name) joined with mLink (empty here) identifies this client in
     * both getInterface and releaseInterface, so the two must build the same string.
     */
    private String mKey;
    private String mLink;

    AITranslationEngineStub(final Context context, String key) {
        mContext = context;
        mCallback = new MyCallback();
        mExecutorService = Executors.newSingleThreadExecutor();
        mKey = key;
        mLink = "";
    }

    /**
     * 初始化翻译引擎
     * 其中包括了与服务进行的连接
     */
    public void init(InitCallback initCallback) {
        Log.d("AITranslationEngineStub", "init");
        // The early-return branch fires only if service, interface and callback are all already
        // set; in that case onInit is reported at once on the caller's thread.
        boolean mReady = true;
        if (mService == null) {
            mReady = false;
        }
        if (mITranslationInterface == null) {
            mReady = false;
        }
        if (mCallback == null) {
            mReady = false;
        }
        if (mReady) {
            setInitCallback(initCallback);
            initCallback.onInit();
            return;
        }
        // Stored before binding, because the connection callbacks report failures through
        // mInitCallback.
        setInitCallback(initCallback);

        Intent intent = new Intent();
        // The explicit action plus package makes this an explicit service intent, which Android
        // requires for bindService.
        intent.setAction("com.huawei.action.TRANSLATION_SERVICE");
        intent.setPackage("com.huawei.hiai");

        mConnection = new AIServiceConnection(mKey, mLink);
        // BIND_AUTO_CREATE starts the service if needed; the outcome arrives later in
        // AIServiceConnection.
        boolean isSuccess = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // A false return means no connection callback will follow, so error 107 goes straight to
        // the caller's callback instead of through the handler.
        if (!isSuccess) {
            initCallback.onUnInit(107);
        }
    }

    // 需先与服务连接再调用
    void translate(ITranslationRequest request) {
        Log.d("AITranslationEngineStub", "translate text");
        // Before the service connects this is a no-op; a reply comes back as message 0 and reaches
        // TextCallback.
        if (mITranslationInterface != null) {
            try {
                mITranslationInterface.translationText(request, mCallback);
            } catch (RemoteException e) {
                Log.e("AITranslationEngineStub", "translate text: " + e.getMessage());
            }
        }
    }

    void detect(IDetectRequest request) {
        Log.d("AITranslationEngineStub", "detect");
        if (mITranslationInterface != null) {
            try {
                mITranslationInterface.detect(request, mCallback);
            } catch (RemoteException e) {
                Log.e("AITranslationEngineStub", "detect: " + e.getMessage());
            }
        }
    }

    public void support(int type) {
        Log.d("AITranslationEngineStub", "support");
        if (mITranslationInterface != null) {
            try {
                // The service answers through onSupport, which becomes message 3 for
                // SupportCallback.
                mITranslationInterface.support(type, mCallback);
            } catch (RemoteException e) {
                Log.e("AITranslationEngineStub", "support: " + e.getMessage());
            }
        }
    }

    /**
     * Opens a voice session; writeAudio frames and stopTranslation that follow use the same
     * mCallback, and results come back as message 1.
     */
    public void startTranslation(String oriLanguage, String desLanguage, boolean isNeedAudio) {
        Log.d("AITranslationEngineStub", "startTranslation");
        if (mITranslationInterface != null) {
            try {
                mITranslationInterface.startVoiceTranslation(oriLanguage, desLanguage, isNeedAudio, mCallback);
            } catch (RemoteException e) {
                Log.e("AITranslationEngineStub", "startTranslation: " + e.getMessage());
            }
        }
    }

    /**
     * Synchronized on this stub, so frames from different threads go to the service one at a time.
     */
    public synchronized void writeAudio(byte[] bytes) {
        try {
            // 单帧超过1000字节时直接回调参数错误
            if (bytes.length > 1000) {
                if (mCallback != null) {
                    // The error is raised by calling the local callback object, so it follows the
                    // normal path: message 1, then VoiceCallback on the handler thread. For
                    // example, a 1200-byte frame is not sent and error 104 is reported.
                    mCallback.onVoiceTranslationResult(ITranslationResponse.createError(104));
                }
                return;
            }
            if (mITranslationInterface != null) {
                mITranslationInterface.writeAudio(bytes, mCallback);
            }
        } catch (RemoteException e) {
            Log.e("AITranslationEngineStub", "writeAudio: " + e.getMessage());
        }
    }

    public void stopTranslation() {
        Log.d("AITranslationEngineStub", "stopTranslation");
        if (mITranslationInterface != null) {
            try {
                mITranslationInterface.stopTranslation(mCallback);
            } catch (RemoteException e) {
                Log.e("AITranslationEngineStub", "stopTranslation: " + e.getMessage());
            }
        }
    }

    /**
     * 反初始化翻译引擎
     * 其中包括了解除服务进行的连接
     */
    public void destroy() {
        Log.d("AITranslationEngineStub", "destroy");
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        if (mService != null) {
            try {
                // Releases the interface under the same key+link string used to obtain it.
                mService.releaseInterface(mKey + mLink);
                mService = null;
            } catch (RemoteException e) {
                Log.e("AITranslationEngineStub", "destroy: " + e.getMessage());
            }
        }
        if (mContext != null) {
            // Runs only while mContext is set, and mContext is nulled right after, so a second
            // destroy does not unbind again.
            mContext.unbindService(mConnection);
            mConnection = null;
            mContext = null;
        }
        // After this every request method becomes a no-op until a new stub is created.
        mITranslationInterface = null;
        mCallback = null;
    }

    /**
     * The message codes posted here match the case labels in mHandler: 0–4 carry objects in obj,
     * and 6, 7 and 10 carry ints in arg1.
     */
    private class MyCallback extends ITranslationCallback.Stub {

        @Override
        public void onTextTranslationResult(ITranslationResponse translationResult) throws RemoteException {
            Log.d("AITranslationEngineStub", "onTextTranslationResult");
            mHandler.obtainMessage(0, translationResult).sendToTarget();
        }

        @Override
        public void onVoiceTranslationResult(ITranslationResponse translationResult) throws RemoteException {
            Log.d("AITranslationEngineStub", "onVoiceTranslationResult");
            mHandler.obtainMessage(1, translationResult).sendToTarget();
        }

        @Override
        public void onDetect(IDetectResponse detectResponse) throws RemoteException {
            Log.d("AITranslationEngineStub", "onDetect");
            mHandler.obtainMessage(2, detectResponse).sendToTarget();
        }

        @Override
        public void onSupport(ISupportResponse supportResponse) throws RemoteException {
            Log.d("AITranslationEngineStub", "onSupport");
            mHandler.obtainMessage(3, supportResponse).sendToTarget();
        }

        @Override
        public void onVoiceGet(ITTSResponse ttsResponse) throws RemoteException {
            Log.d("AITranslationEngineStub", "onVoiceGet");
            mHandler.obtainMessage(4, ttsResponse).sendToTarget();
        }

        @Override
        public void onTTSStart(int flag) throws RemoteException {
            Log.d("AITranslationEngineStub", "onTTSStart");
            mHandler.obtainMessage(7, flag, 0).sendToTarget();
        }

        @Override
        public void onTTSFrame(byte[] frame) throws RemoteException {
            Log.d("AITranslationEngineStub", "onTTSFrame");
            mHandler.obtainMessage(8, frame).sendToTarget();
        }

        @Override
        public void onTTSEnd() throws RemoteException {
            Log.d("AITranslationEngineStub", "onTTSEnd");
            mHandler.obtainMessage(9).sendToTarget();
        }

        @Override
        public void onTranslationState(int state) throws RemoteException {
            Log.d("AITranslationEngineStub", "onTranslationState");
            mHandler.obtainMessage(10, state, 0).sendToTarget();
        }

        @Override
        public void onInit() throws RemoteException {
            Log.d("AITranslationEngineStub", "onInit");
            mHandler.obtainMessage(5).sendToTarget();
        }

        @Override
        public void onUnInit(int errorCode) throws RemoteException {
            Log.d("AITranslationEngineStub", "onUnInit");
            mHandler.obtainMessage(6, errorCode, 0).sendToTarget();
        }
    }

    /**
     * The no-argument Handler attaches to the Looper of the thread that constructs the stub, which
     * is where every user callback runs.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handleTextCallback((ITranslationResponse) msg.obj);
                    break;
                case 1:
                    handleVoiceCallback((ITranslationResponse) msg.obj);
                    break;
                case 2:
                    handleDetectCallback((IDetectResponse) msg.obj);
                    break;
                case 3:
                    handleSupportCallback((ISupportResponse) msg.obj);
                    break;
                case 4:
                    handleTtsCallback((ITTSResponse) msg.obj);
                    break;
                case 5:
                    handleInitCallback();
                    break;
                case 6:
                    handleUnInitCallback(msg.arg1);
                    break;
                case 7:
                    handleTTSStart(msg.arg1);
                    break;
                case 8:
                    handleTTSFrame((byte[]) msg.obj);
                    break;
                case 9:
                    handleTTSEnd();
                    break;
                case 10:
                    handleVoiceTranslateState(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gets the outer mKey as its package name and keeps its own copy of the link, which shadows
     * the outer field.
     */
    private class AIServiceConnection implements ServiceConnection {
        private String mLink;
        private String mPackageName;

        public AIServiceConnection(String packageName, String link) {
            mPackageName = packageName;
            mLink = link;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d("AITranslationEngineStub", "onServiceConnected");
            mService = ITranslationService.Stub.asInterface(iBinder);
            if (mService != null) {
                try {
                    // Requests this client's interface by the package+link string; a null result
                    // is reported directly as 105 and setup stops.
                    mITranslationInterface = mService.getInterface(mPackageName + mLink);
                    if (mITranslationInterface == null) {
                        if (mInitCallback != null) {
                            mInitCallback.onUnInit(105);
                        }
                        return;
                    }
                    // Asks the service to initialize this client; success or failure returns
                    // through onInit or onUnInit as message 5 or 6.
                    mITranslationInterface.init(mCallback);
                } catch (RemoteException e) {
                    Log.e("AITranslationEngineStub", "onServiceConnected: " + e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("AITranslationEngineStub", "onServiceDisconnected");
            // Clearing the interface makes later requests no-ops; the binding itself stays, so
            // Android calls onServiceConnected again if the service comes back, repeating the
            // setup.
            mService = null;
            mITranslationInterface = null;
            if (mInitCallback != null) {
                mInitCallback.onUnInit(108);
            }
        }
    }

    private void handleTextCallback(ITranslationResponse translationResult) {
        Log.d("AITranslationEngineStub", "handleTextCallback");
        if (mTextCallback != null) {
            mTextCallback.onResult(translationResult);
        }
    }

    private void handleVoiceCallback(ITranslationResponse translationResult) {
        Log.d("AITranslationEngineStub", "handleVoiceCallback");
        if (mVoiceCallback != null) {
            mVoiceCallback.onResult(translationResult);
        }
    }

    private void handleDetectCallback(IDetectResponse detectResponse) {
        Log.d("AITranslationEngineStub", "handleDetectCallback");
        if (mDetectCallback != null) {
            mDetectCallback.onDetect(detectResponse);
        }
    }

    private void handleSupportCallback(ISupportResponse supportResponse) {
        Log.d("AITranslationEngineStub", "handleSupportCallback");
        if (mSupportCallback != null) {
            mSupportCallback.onSupport(supportResponse);
        }
    }

    private void handleTtsCallback(ITTSResponse ttsResponse) {
        Log.d("AITranslationEngineStub", "handleTtsCallback");
        if (mTTSCallback != null) {
            mTTSCallback.onVoiceGet(ttsResponse);
        }
    }

    private void handleInitCallback() {
        Log.d("AITranslationEngineStub", "handleInitCallback");
        if (mInitCallback != null) {
            mInitCallback.onInit();
        }
    }

    private void handleUnInitCallback(int error) {
        Log.d("AITranslationEngineStub", "handleUnInitCallback");
        if (mInitCallback != null) {
            mInitCallback.onUnInit(error);
            // For error 105 the whole engine is torn down through the static destroy, and the app
            // must call init again. Because onServiceConnected reports its own 105 directly, this
            // branch runs only when the service sends 105 itself.
            if (105 == error) {
                AITranslationEngine.destroy();
            }
        }
    }

    private void handleTTSStart(int flag) {
        Log.d("AITranslationEngineStub", "handleTTSStart " + flag);
        // TTS start, frame, end and state events all go to the same VoiceCallback.
        if (mVoiceCallback != null) {
            mVoiceCallback.onTTSStart(flag);
        }
    }

    private void handleTTSFrame(byte[] frame) {
        Log.d("AITranslationEngineStub", "handleTTSFrame");
        if (mVoiceCallback != null) {
            mVoiceCallback.onTTSFrame(frame);
        }
    }

    private void handleTTSEnd() {
        Log.d("AITranslationEngineStub", "handleTTSEnd");
        if (mVoiceCallback != null) {
            mVoiceCallback.onTTSEnd();
        }
    }

    private void handleVoiceTranslateState(int state) {
        Log.d("AITranslationEngineStub", "handleVoiceTranslateState " + state);
        if (mVoiceCallback != null) {
            mVoiceCallback.onTranslationState(state);
        }
    }

    private void setInitCallback(InitCallback initCallback) {
        this.mInitCallback = initCallback;
    }

    /**
     * Plain assignment; passing null stops delivery of later text results.
     */
    void setTextCallback(TextCallback textCallback) {
        this.mTextCallback = textCallback;
    }

    void setDetectCallback(DetectCallback detectCallback) {
        this.mDetectCallback = detectCallback;
    }

    public void setSupportCallback(SupportCallback supportCallback) {
        this.mSupportCallback = supportCallback;
    }

    /**
     * Runs one whole voice session while holding mLock. It asks StreamSplitUtil to split the audio
     * with a size of 800, which is under writeAudio's 1000-byte limit. Then it starts the session,
     * writes each piece, and stops the session.
     */
    private class AutoVoiceTranslationRunnable implements Runnable {
        private volatile boolean mIsCanceled;
        private VoiceTranslationRequest mRequest;

        @Override
        public void run() {
            synchronized (mLock) {

                List<byte[]> lists;
                Log.d("AITranslationEngineStub", "start split frame");
                lists = StreamSplitUtil.getListByteArray(mRequest.getAudio(), 800);
                Log.d("AITranslationEngineStub", "end split frame");
                startTranslation(mRequest.getOriLanguage(), mRequest.getDesLanguage(), mRequest.getIsNeedAudio());
                final int size = lists.size();
                for (int i = 0; i < size; i++) {
                    // Checked before each piece; a cancel returns at once and skips
                    // stopTranslation.
                    if (mIsCanceled) {
                        return;
                    }
                    writeAudio(lists.get(i));
                    try {
                        // The short pause spaces out the frames; an interrupt is only logged and
                        // the loop goes on.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Log.e("AITranslationEngineStub", "AutoVoiceTranslationRunnable: " + e.getMessage());
                    }
                }
                stopTranslation();
            }
        }
    }
}
