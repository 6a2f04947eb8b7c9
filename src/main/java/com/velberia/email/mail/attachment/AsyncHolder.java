/*
 * Holds a BitmapWorkerTask only weakly, so getBitmapWorkerTask returns null once the garbage
 * collector has reclaimed the task.
 */
package com.velberia.email.mail.attachment;

import java.lang.ref.WeakReference;

public class AsyncHolder {

    private final WeakReference<BitmapWorkerTask> mBitmapWorkerTaskReference;

    public AsyncHolder(BitmapWorkerTask bitmapWorkerTask) {
        mBitmapWorkerTaskReference =
                new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getBitmapWorkerTask() {
        return mBitmapWorkerTaskReference.get();
    }
}
