package com.android.bitmap;

import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * An Aggregator intended to enforce First-In-First-Out (FIFO) ordering of Callbacks.
 */
public class ContiguousFIFOAggregator<T> {
    private final Queue<T> mExpected = new ArrayDeque<>();
    private final SparseArray<Value> mTasks = new SparseArray<>();

    /**
     * Holds one task per entry. toString prints "null" when no task is set.
     */
    private class Value {
        /** A task we can run or cancel. */
        Runnable task;

        @Override
        public String toString() {
            return String.valueOf(task);
        }
    }

    public interface Callback<T> {

    }
}
