/*
 * Extends AsyncListDiffer so that the first non-null list with more than one item is committed one
 * item at a time. A posted StepSubmitRunnable submits growing prefixes of that list, and each
 * commit calls the runnable again until the whole list is in. Then it runs the caller's callback.
 * Later lists pass straight to the base class until a null list resets the state. dispose stops
 * further steps. The Handler binds to the looper of the thread that constructs the differ.
 */
package com.velberia.email.mail.attachment.utils;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * 应对部分特定情况而修改，非通用
 */
public class WpsAsyncListDiffer<T> extends AsyncListDiffer<T> {

    /**
     * Set to the first non-null list submitted. While it is non-null, submissions skip stepping.
     */
    private List<T> mList;
    private final Handler mHandler = new Handler();
    private StepSubmitRunnable stepSubmitRunnable;
    /**
     * Volatile so that a dispose from another thread is seen by the stepping runnable.
     */
    private volatile boolean mDisposed = false;

    public WpsAsyncListDiffer(ListUpdateCallback listUpdateCallback,
        AsyncDifferConfig<T> config) {
        super(listUpdateCallback, config);
    }

    public WpsAsyncListDiffer(@NonNull RecyclerView.Adapter adapter,
        @NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(adapter, diffCallback);
    }

    @NonNull
    @Override
    public List<T> getCurrentList() {
        return super.getCurrentList();
    }

    @Override
    public void submitList(@Nullable List<T> newList) {
        super.submitList(newList);
    }

    @Override
    public void submitList(@Nullable final List<T> newList,
        @Nullable final Runnable commitCallback) {
        // 首次提交多条数据时，改为逐条步进提交
        if (newList == null) {
            // A null list clears the marker, so the next non-null list with more than one item is
            // stepped again.
            this.mList = null;
        } else if (mList == null) {
            mList = newList;
            // An empty or single-item first list is still recorded in mList but goes straight to
            // the base class.
            if (newList.size() > 1) {
                stepSubmitRunnable = new StepSubmitRunnable(newList);
                stepSubmitRunnable.commitCallback = commitCallback;
                mHandler.post(stepSubmitRunnable);
                return;
            }
        }

        super.submitList(newList, commitCallback);
    }

    public void dispose() {
        mDisposed = true;
        if (stepSubmitRunnable != null) {
            mHandler.removeCallbacks(stepSubmitRunnable);
        }
    }

    @Override
    public void addListListener(@NonNull ListListener<T> listener) {
        super.addListListener(listener);
    }

    @Override
    public void removeListListener(@NonNull ListListener<T> listener) {
        super.removeListListener(listener);
    }

    private class StepSubmitRunnable implements Runnable {

        /**
         * Size of the prefix submitted by the latest step; the first run makes it 1.
         */
        private int next = 0;
        private final List<T> submitList;
        @Nullable
        private Runnable commitCallback;

        public StepSubmitRunnable(@NonNull List<T> newList) {
            // Wraps the list read-only. Each step submits a fresh subList view of it through the
            // base submitList, bypassing this class's override.
            submitList = Collections.unmodifiableList(newList);
        }

        @Override
        public void run() {
            // Example with 3 items: runs submit prefixes of 1, 2 and 3 items, and each commit
            // calls run again. The fourth run sees next 4 > 3 and invokes commitCallback. After
            // dispose, steps stop, and the callback runs only once next has passed the list size.
            if (++next > submitList.size() || mDisposed) {
                if (next > submitList.size() && commitCallback != null) {
                    commitCallback.run();
                }
                return;
            }

            // 每次提交完成后再次回调自身，提交下一条
            WpsAsyncListDiffer.super.submitList(submitList.subList(0, next), stepSubmitRunnable);
        }
    }
}
