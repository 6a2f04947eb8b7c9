/*
 * A list row for one note that holds the ids and the check state bindView gives it. It treats a
 * tap from its left edge up to just past the check box as a check toggle and reports it to the
 * adapter. Any other touch goes to the default LinearLayout handling, so the list's item click
 * still opens the note. Each draw applies the check state and sets the background once.
 */
package com.android.exchange.notes;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.android.email.R;

public class NotesListItem extends LinearLayout {
    /**
     * The id fields and mAdapter are set by NotesListAdapter.bindView each time the row is bound.
     */
    public long mNoteId;

    public long mMailboxId;

    public long mAccountId;

    public NotesListAdapter mAdapter;

    /**
     * The check state this row shows; the adapter's selected set is where it is kept.
     */
    public boolean mSelected = false;

    // Extra width right of the check box that still toggles selection, before scaling.
    private static final int TOUCH_SLOP = 24;

    // Touch slop scaled for screen size and density, computed once.
    private static int sScaledTouchSlop = -1;

    /* this is used to indicate that the downevent happened in the selection area. */
    private boolean mDownEvent = false;

    private Drawable mCurrentBackground = null;

    public NotesListItem(Context context) {
        super(context);
    }

    public NotesListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Computed once for all rows, scaled by density and by 1.5 more on extra-large screens. At
     * density 2.0 on a normal screen: 24 * 2 + 0.5 = 48.5, cast to 48. At density 1.0 on an
     * extra-large screen: 24 * 1.5 + 0.5 = 36.5, cast to 36.
     */
    private void initializeSlop(Context context) {
        if (sScaledTouchSlop == -1) {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            float density = res.getDisplayMetrics().density;
            float sizeAndDensity;
            if (config.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                sizeAndDensity = density * 1.5f;
            } else {
                sizeAndDensity = density;
            }

            sScaledTouchSlop =
                    (int) (TOUCH_SLOP * sizeAndDensity + 0.5f);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Copies mSelected into the view's selected state before drawing, so the state-based
        // background matches the check.
        setSelected(mSelected);
        updateBackground();
        super.draw(canvas);
    }

    private void updateBackground() {
        // The selector is loaded and set only on the first draw.
        if (mCurrentBackground == null) {
            mCurrentBackground = getContext().getResources().getDrawable(
                    R.drawable.conversation_read_selector);
            setBackground(mCurrentBackground);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        initializeSlop(getContext());

        boolean handled = false;
        // X bound of the toggle area in the row's own coordinates: with the check box ending at 40
        // and a slop of 48, touches left of 88 count.
        int checkRight = findViewById(R.id.note_selected).getRight() + sScaledTouchSlop;
        /* touchPoint is the current x position of the event. */
        int touchPoint = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // checks if downevent happened in the selection area.
                if (touchPoint < checkRight) {
                    mDownEvent = true;
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Toggles only when both the down and the up fall inside the area; a press that
                // starts outside and is released inside does nothing.
                if (mDownEvent && touchPoint < checkRight) {
                    // Down and up both in the selection area: toggle selection.
                    mSelected = !mSelected;
                    mAdapter.toggleSelected(this, mSelected);

                    handled = true;
                }
                mDownEvent = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownEvent = false;
                break;
            default:
                break;
        }

        // A handled touch redraws the row; an unhandled one goes to the default handling.
        if (handled) {
            invalidate();
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }
}
