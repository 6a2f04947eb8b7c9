// Stand-in for Samsung's TouchWiz add/delete list animator (com.sec.android.touchwiz.animator, which no registry
// serves): rows added or deleted are not animated here; the listener hears the start, the change and the end at once.
package com.sec.android.touchwiz.animator;

import android.content.Context;

import com.sec.android.touchwiz.widget.TwListView;

import java.util.ArrayList;

public class TwAddDeleteListAnimator {

    public interface OnAddDeleteListener {
        void onDelete();

        void onAdd();

        void onAnimationStart(boolean isAddAnimation);

        void onAnimationEnd(boolean isAddAnimation);
    }

    private OnAddDeleteListener mListener;

    public TwAddDeleteListAnimator(Context context, TwListView listView) {
    }

    public void setOnAddDeleteListener(OnAddDeleteListener listener) {
        mListener = listener;
    }

    /** The rows at these positions were inserted: the listener adds them at once. */
    public void setInsert(ArrayList<Integer> insertedItemPositions) {
        if (mListener != null) {
            mListener.onAnimationStart(true);
            mListener.onAdd();
            mListener.onAnimationEnd(true);
        }
    }

    /** The rows at these positions go: the listener deletes them at once. */
    public void setDelete(ArrayList<Integer> deletingItemPositions) {
        if (mListener != null) {
            mListener.onAnimationStart(false);
            mListener.onDelete();
            mListener.onAnimationEnd(false);
        }
    }
}
