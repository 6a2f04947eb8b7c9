/*
 * Bounded deque that serves tasks newest first: offer pushes onto the head, the inherited take
 * pops from the head, and remove drops the tail, which is the oldest entry. For example, after
 * offering A, B and C, take returns C and remove returns A.
 */
package cn.norvavio.base.utils.thread;

import cn.norvavio.base.Config;
import cn.norvavio.base.utils.KSLog;

import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingDeque;

public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {
    private final static String TAG = "LIFOLinkedBlockingDeque";
    private static final long serialVersionUID = -4114786347960826192L;

    public LIFOLinkedBlockingDeque(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(T e) {
        return super.offerFirst(e);
    }

    @Override
    public T take() throws InterruptedException {
        return super.take();
    }

    @Override
    public T remove() {
        return removeLast();
    }

    @Override
    public T removeLast() {
        try {
            T task = super.removeLast();
            KSLog.e(TAG, "removeLast: task = " + task);
            return task;
        } catch (NoSuchElementException e) {
            if (Config.DEBUG) {
                throw e;
            }
            KSLog.e(TAG, "removeLast: error ", e);
            return null;
        }
    }

}
