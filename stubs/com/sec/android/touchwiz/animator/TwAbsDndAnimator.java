// Stand-in for Samsung's TouchWiz drag-and-drop list animator (com.sec.android.touchwiz.animator, which no registry
// serves): in drag-and-drop mode a long-pressed row that the controller lets go is dragged with the platform's drag
// and drop; dropped over a row the controller accepts, the controller moves it there. Rows are not animated.
package com.sec.android.touchwiz.animator;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sec.android.touchwiz.widget.TwAdapterView;

public abstract class TwAbsDndAnimator {

    public interface TwDndListener {
        void onDragAndDropStart();

        void onDragAndDropStop();
    }

    public interface TwDndController {
        void dropDone(int startPos, int destPos);

        boolean allowDrop(int startPos, int destPos);

        boolean allowDrag(int startPos);
    }

    private final AbsListView mListView;
    private TwDndController mController;
    private TwDndListener mListener;
    private boolean mDndMode;
    private View mDragView;
    private int mStartPos = AdapterView.INVALID_POSITION;

    protected TwAbsDndAnimator(Context context, AbsListView listView) {
        mListView = listView;
        listView.setOnDragListener((v, event) -> onDrag(event));
    }

    public void setDndController(TwDndController controller) {
        mController = controller;
    }

    public void setDndListener(TwDndListener listener) {
        mListener = listener;
    }

    public void setDndMode(boolean dndMode) {
        mDndMode = dndMode;
    }

    /** The row being dragged, null when none is. */
    public View getDragView() {
        return mDragView;
    }

    /** The long press that starts a drag: only in drag-and-drop mode and for a row the controller lets go. */
    public TwAdapterView.OnItemLongClickListener getDndOnItemLongClickListener() {
        return (parent, view, position, id) -> {
            if (!mDndMode || mController == null || !mController.allowDrag(position)) {
                return false;
            }
            mStartPos = position;
            mDragView = view;
            if (mListener != null) {
                mListener.onDragAndDropStart();
            }
            if (!view.startDragAndDrop(null, new View.DragShadowBuilder(view), null, 0)) {
                endDrag();
            }
            return true;
        };
    }

    private boolean onDrag(DragEvent event) {
        if (mStartPos == AdapterView.INVALID_POSITION) {
            return false;
        }
        if (event.getAction() == DragEvent.ACTION_DROP) {
            int destPos = mListView.pointToPosition((int) event.getX(), (int) event.getY());
            if (destPos != AdapterView.INVALID_POSITION && mController != null
                    && mController.allowDrop(mStartPos, destPos)) {
                mController.dropDone(mStartPos, destPos);
            }
        } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            endDrag();
        }
        return true;
    }

    private void endDrag() {
        mStartPos = AdapterView.INVALID_POSITION;
        if (mListener != null) {
            mListener.onDragAndDropStop();
        }
        mDragView = null;
    }
}
