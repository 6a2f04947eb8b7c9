package com.android.email;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Work that the Meizu screens run a little later on the main thread, one piece a key: scheduling a key again
 * replaces its pending work, and a key's work can be asked for while it waits or taken back.
 */
public class EmailDelayWork {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> mPending = new SparseArray<>();

    /** Runs the work after the delay (milliseconds) in place of the key's pending work. */
    public void schedule(final int key, final Runnable work, long delay) {
        cancel(key);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                mPending.remove(key);
                work.run();
            }
        };
        mPending.put(key, wrapper);
        mHandler.postDelayed(wrapper, delay);
    }

    /** The key's work while it waits, else null. */
    public Runnable getPending(int key) {
        return mPending.get(key);
    }

    public void cancel(int key) {
        Runnable pending = mPending.get(key);
        if (pending != null) {
            mHandler.removeCallbacks(pending);
            mPending.remove(key);
        }
    }

    /** Takes back every pending work. */
    public void cancel() {
        cancelAll();
    }

    public void cancelAll() {
        for (int i = 0; i < mPending.size(); i++) {
            mHandler.removeCallbacks(mPending.valueAt(i));
        }
        mPending.clear();
    }
}
