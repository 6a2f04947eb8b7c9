// Stand-in for the AOSP bitmap library's AltPooledCache (served by no registry): only what AltBitmapCache uses, a pool
// of values free for reuse. offer puts one back, poll takes the oldest; the pool keeps at most the target size
// (each value's size from sizeOf), dropping the oldest beyond it.
package com.android.bitmap;

import java.util.ArrayDeque;

public class AltPooledCache<K, V> {
    private final ArrayDeque<V> mPool = new ArrayDeque<>();
    private final int mTargetSize;
    private int mPoolSize;

    /** A pool of at most targetSize; nonPooledFraction, the part the library keeps for values not pooled, is unused here. */
    public AltPooledCache(int targetSize, float nonPooledFraction) {
        mTargetSize = targetSize;
    }

    /** The size a value counts for (1 unless overridden). */
    protected int sizeOf(V value) {
        return 1;
    }

    /** The oldest free value, taken out of the pool; null if there is none. */
    public synchronized V poll() {
        V value = mPool.pollFirst();
        if (value != null) {
            mPoolSize -= sizeOf(value);
        }
        return value;
    }

    /** Puts a value back in the pool for reuse. */
    public synchronized void offer(V value) {
        mPool.addLast(value);
        mPoolSize += sizeOf(value);
        while (mPoolSize > mTargetSize && mPool.size() > 1) {
            mPoolSize -= sizeOf(mPool.pollFirst());
        }
    }
}
