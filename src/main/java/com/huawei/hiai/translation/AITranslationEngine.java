/*
 * Static entry point that keeps one shared translation stub and one VoiceAPI for the whole
 * process, guarded by a single class-wide lock. init must run first: it builds the stub, with the
 * context's package name as its key, and starts binding to the service. Every request and
 * callback-setter method then checks that the stub exists and forwards to it. Results never return
 * from these methods; they arrive later through the callbacks set on the stub. destroy tears both
 * objects down and clears them, so a later init starts over with a fresh stub.
 */
package com.huawei.hiai.translation;

import android.content.Context;

/**
 * 翻译入口类，调用了Stub中的接口
 */
public final class AITranslationEngine {

    /**
     * Null before init and after destroy, and every forwarding method tests it to decide whether
     * to throw IllegalStateException.
     */
    private static AITranslationEngineStub sEngineStub;
    /**
     * Wraps the same stub as sEngineStub and is created right after it in init.
     */
    private static VoiceAPI sVoiceAPI;

    /**
     * Serializes all static methods and VoiceAPI.destroy, so init and destroy can never interleave
     * with a forwarded call.
     */
    private static final Object mLock = new Object();

    /**
     * <h3>初始化翻译引擎</h3>
     * 在调用任何Translation API前，必须先初始化
     *
     * @param initCallback 初始化回调
     */
    public static void init(Context context, InitCallback initCallback) {
        synchronized (mLock) {
            // Checked before any stub exists, because the package name read from the context
            // becomes the stub's key.
            if (context == null) {
                throw new IllegalArgumentException("context can't be null");
            }
            // If a stub already exists, a repeated init keeps it and drops the new initCallback,
            // so only the first registered callback hears about initialization.
            if (sEngineStub == null) {
                sEngineStub = new AITranslationEngineStub(context, context.getPackageName());
                sEngineStub.init(initCallback);
            }
            if (sVoiceAPI == null) {
                sVoiceAPI = new VoiceAPI(sEngineStub);
            }
        }
    }

    /**
     * <h3>文本翻译接口</h3>
     * 调用前，请先调用init()初始化。
     * 需要文本翻译结果时调用。
     *
     * @param request 包含需要翻译的文本和语言方向
     * @see ITranslationRequest
     */
    public static void translation(ITranslationRequest request) {
        synchronized (mLock) {
            if (request == null) {
                throw new IllegalArgumentException("text request can't be null");
            }
            // This only proves init created the stub, not that the service has connected; until it
            // does, the stub quietly ignores the request.
            if (sEngineStub == null) {
                throw new IllegalStateException("You must call it after successfully called init");
            }
            // The translated text arrives asynchronously through the TextCallback registered with
            // setTextCallback.
            sEngineStub.translate(request);
        }
    }

    /**
     * <h3>语种识别</h3>
     * 调用前，请先调用init()初始化。
     * 异步接口，需要设置DetectCallback回调
     *
     * @param request 包含带识别的文本
     * @see IDetectRequest
     */
    public static void detect(IDetectRequest request) {
        synchronized (mLock) {
            if (request == null) {
                throw new IllegalArgumentException("detect request can't be null");
            }
            if (sEngineStub == null) {
                throw new IllegalStateException("You must call it after successfully called init");
            }
            // The detected language is delivered later to the DetectCallback set through
            // setDetectCallback.
            sEngineStub.detect(request);
        }
    }

    /**
     * <h3>识别当前支持的语种</h3>
     * 调用前，请先调用init()初始化。
     * 异步接口，需要设置SupportCallback回调,表示识别当前支持的语种
     *
     * @param type 引擎类型
     * @see SupportCallback
     */

    public static void support(final int type) {
        synchronized (mLock) {
            if (sEngineStub == null) {
                throw new IllegalStateException("You must call it after successfully called init");
            }
            sEngineStub.support(type);
        }
    }

    /**
     * <h3>文本翻译回调设置</h3>
     * 在init后设置
     *
     * @param textCallback 文本翻译回调
     */
    public static void setTextCallback(TextCallback textCallback) {
        synchronized (mLock) {
            if (sEngineStub == null) {
                throw new IllegalStateException("You must call it after successfully called init");
            }
            sEngineStub.setTextCallback(textCallback);
        }
    }

    /**
     * <h3>识别语种回调设置</h3>
     * 在init后设置<br/>
     *
     * @param detectCallback 语种识别回调
     */
    public static void setDetectCallback(DetectCallback detectCallback) {
        synchronized (mLock) {
            if (sEngineStub == null) {
                throw new IllegalStateException("You must call it after successfully called init");
            }
            sEngineStub.setDetectCallback(detectCallback);
        }
    }

    /**
     * <h3>当前支持的语种回调</h3>
     * 在init后设置<br/>
     *
     * @param supportCallback 当前支持的语种回调
     */
    public static void setSupportCallback(SupportCallback supportCallback) {
        synchronized (mLock) {
            if (sEngineStub == null) {
                throw new IllegalStateException("You must call it after successfully called init");
            }
            sEngineStub.setSupportCallback(supportCallback);
        }
    }

    /**
     * <h3>反初始化翻译引擎</h3>
     * 当不需要再使用Translation API时，必须调用
     */
    public static void destroy() {
        synchronized (mLock) {
            if (sEngineStub != null) {
                // The stub's destroy releases its service interface and unbinds; clearing the
                // field afterwards lets the next init build a new stub.
                sEngineStub.destroy();
                sEngineStub = null;
            }
            if (sVoiceAPI != null) {
                sVoiceAPI.destroy();
                sVoiceAPI = null;
            }
        }
    }

    /**
     * Holds a reference to the engine's stub and has a private constructor, so only init creates
     * one and only destroy clears it.
     */
    public static final class VoiceAPI {
        private AITranslationEngineStub mStub;

        private VoiceAPI(AITranslationEngineStub stub) {
            mStub = stub;
        }

        private void destroy() {
            // Takes the outer static lock, which is reentrant when AITranslationEngine.destroy
            // already holds it.
            synchronized (mLock) {
                mStub = null;
            }
        }
    }
}
