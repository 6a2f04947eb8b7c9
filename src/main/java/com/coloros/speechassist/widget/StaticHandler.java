/*
 * Base Handler that holds its owner through a WeakReference, so queued messages do not keep the
 * owner alive. Each message is passed with the owner to the dispatchMessage hook, and once the
 * owner has been collected, messages are dropped with a warning.
 */
package com.coloros.speechassist.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 *
 * @class describe <p>This class provides for base static handler </>
 *
 */

public class StaticHandler<T> extends Handler {
    private static final String TAG = "StaticHandler";

    protected WeakReference<T> ref;

    public StaticHandler(T t) {
        super();
        ref = new WeakReference<T>(t);
    }

    public StaticHandler(T t, Looper looper) {
        super(looper);
        ref = new WeakReference<T>(t);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = ref.get();
        if (t == null) {
            LogUtils.logWarn(TAG, "ref.get is null.");
            return;
        }

        // This two-argument overload is the subclass hook. It is separate from
        // Handler.dispatchMessage(Message), which is what calls handleMessage.
        dispatchMessage(msg, t);
        super.handleMessage(msg);
    }

    protected void dispatchMessage(Message msg, T t) {

    }
}
