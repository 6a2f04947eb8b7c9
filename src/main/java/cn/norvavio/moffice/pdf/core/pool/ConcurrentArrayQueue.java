package cn.norvavio.moffice.pdf.core.pool;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * The bounded, thread-safe store of the object pools: a push beyond the capacity is refused, a pop
 * from an empty queue gives null.
 */
public class ConcurrentArrayQueue<T> {
    private final ArrayBlockingQueue<T> mQueue;

    public ConcurrentArrayQueue(int capacity) {
        mQueue = new ArrayBlockingQueue<T>(Math.max(1, capacity));
    }

    public boolean tryPush(T object) {
        return mQueue.offer(object);
    }

    public T tryPop() {
        return mQueue.poll();
    }

    public void clear() {
        mQueue.clear();
    }
}
