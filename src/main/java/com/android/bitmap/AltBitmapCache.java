package com.android.bitmap;

/**
 * A pool of reusable Bitmaps.
 */
public class AltBitmapCache extends AltPooledCache<DecodeTask.Request, ReusableBitmap> implements
        BitmapCache {
    private boolean mBlocking;
    /**
     * mBlocking is read and written only while holding mLock, and poll and offer wait and notify
     * on the same monitor.
     */
    private final Object mLock;

    public AltBitmapCache(int targetSizeBytes, float nonPooledFraction) {
        super(targetSizeBytes, nonPooledFraction);
        mBlocking = false;
        mLock = new Object();
    }

    @Override
    public void setBlocking(boolean enabled) {
        synchronized (mLock) {
        mBlocking = enabled;
            // Waking every waiter when blocking is turned off lets blocked poll calls see the
            // change and return null.
            if (!mBlocking) {
            mLock.notifyAll();
            }
        }
    }

    @Override
    protected int sizeOf(ReusableBitmap value) {
        return value.getByteCount();
    }

    /**
     * Returns a pooled Bitmap. While blocking is enabled and none is available, waits until one
     * is offered; otherwise returns null when none is available.
     */
    @Override
    public ReusableBitmap poll() {
        synchronized (mLock) {
            ReusableBitmap bitmap;
            // The pool is checked again after each wake-up, because another poller may have taken
            // the bitmap first.
            while ((bitmap = super.poll()) == null) {
                if (mBlocking) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is not passed on. The thread goes back to waiting, so a
                        // blocked poll returns only with a bitmap or after blocking is disabled.
                        continue;
                    }
                    // We were notified, so we try again.
                } else {
                    // Simply return null if we're not blocking.
                    break;
                }
            }
            return bitmap;
        }
    }

    @Override
    public void offer(ReusableBitmap value) {
        synchronized (mLock) {
        super.offer(value);
            // One bitmap was added, so waking a single waiter is enough.
            mLock.notify();
        }
    }
}
