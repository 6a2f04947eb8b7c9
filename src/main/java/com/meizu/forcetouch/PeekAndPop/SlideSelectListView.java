/*
 * ListView in which a finger slides over rows to choose one: handleTouch, also used by
 * onTouchEvent, maps each point to a row, presses it, vibrates when a new row is entered and
 * clicks the row under the finger on release. A touch off every row, a release or a cancel clears
 * the press through resetTouchState. While the gesture goes on, ListViewAutoScrollHelper gets the
 * events so the list can scroll near its edges. When relativeToView is true, the list's on-screen
 * offset is subtracted from the event coordinates before the hit test.
 */
package com.meizu.forcetouch.PeekAndPop;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.widget.ListViewAutoScrollHelper;

import com.meizu.forcetouch.R;

import java.lang.reflect.Field;

public class SlideSelectListView extends ListViewCompat {

    private ListViewAutoScrollHelper autoScrollHelper;
    /**
     * True while a row is held pressed; shouldShowPressedState reads it.
     */
    private boolean touchActive;

    private ViewPropertyAnimatorCompat animator;

    /**
     * Replaced in the constructor by a platform constant found by reflection; 4 remains when the
     * lookup fails.
     */
    private int hapticFeedbackType = 4;
    /**
     * Row that last gave haptic feedback; set to -1 on ACTION_DOWN so the first row of each
     * gesture vibrates.
     */
    private int lastPosition = -1;

    public SlideSelectListView(Context context) {
        super(context, null, R.attr.SlideSelectListViewStyle);

        // Transparent hint color
        setCacheColorHint(0);

        // Make sure list view style is configured
        TypedValue tv = new TypedValue();

        // When the theme does not define the style attribute, the divider, selector and background
        // are set in code instead.
        if (!context.getTheme().resolveAttribute(R.attr.SlideSelectListViewStyle, tv, true)) {

            // Apply theme/default styles
            setDivider(getResources().getDrawable(R.drawable.app_list_item_divider));
            setSelector(R.drawable.app_list_item_pressed);
            setBackgroundResource(R.drawable.peek_pop_menu_bg);
        }
        try {
            // Reads a static int field; any exception, such as an absent field, is logged and
            // leaves 4.
            Field field = HapticFeedbackConstants.class.getDeclaredField("FLYME_UTIL_GENERAL_B");
            hapticFeedbackType = (Integer) field.get(null);
        }catch (Exception e){
            Log.e("PeekAndPop","get HapticFeedbackConstants fail",e);
            hapticFeedbackType = 4;
        }
    }

    private void resetTouchState() {
        /// Reset touch state
        touchActive = false;

        /// Clear any active pressed state
        setPressed(false);
        drawableStateChanged();

        // Clear any running animation
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void clickItem(View child, int position) {
        performItemClick(child, position, getItemIdAtPosition(position));
    }

    private void pressItem(View child, int position, float x, float y) {
        // A disabled row is not pressed and gives no haptic feedback.
        if (!getAdapter().isEnabled(position)) {
            // Pressed item was a disabled one
            return;
        }
        /// Set pressed state
        touchActive = true;
        setPressed(true);
        layoutChildren();

        // Select item
        setSelection(position);
        positionSelectorAt(position, child, x, y);
        setSelectorEnabled(false);
        refreshDrawableState();

        // Sliding from row 2 to row 3 vibrates once; moving within row 3 does not vibrate again.
        if(isHapticFeedbackEnabled() && lastPosition != position) {
            performHapticFeedback(hapticFeedbackType);
            lastPosition = position;
        }
    }

    @Override
    protected boolean shouldShowPressedState() {
        // Keeps the pressed look while a slide is tracked, even where the base class would not
        // show it.
        return touchActive || super.shouldShowPressedState();
    }

    /**
     * Returns true for DOWN and MOVE anywhere and for UP over a row, which is then clicked.
     * Returns false for UP off every row and for CANCEL.
     */
    public boolean handleTouch(MotionEvent event, boolean relativeToView) {

        if (!isEnabled()) {
            return false;
        }

        boolean forceCancel = false, continueHandling = true, trackTouch = false;

        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                trackTouch = true;
                break;

            case MotionEvent.ACTION_MOVE:
                trackTouch = true;
                break;

            case MotionEvent.ACTION_UP:
                // Still looked up below, so releasing over an item clicks it
                continueHandling = false;
                trackTouch = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                continueHandling = false;
                break;

        }

        if (action == MotionEvent.ACTION_DOWN) {
            lastPosition = -1;
        }

        // Handle view
        if (trackTouch) {
            // Find position touched
            int[] coords = new int[2];
            // The screen offset is taken every time but used only when relativeToView is true.
            getLocationOnScreen(coords);

            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            if (relativeToView) {
                touchX -= coords[0];
                touchY -= coords[1];
            }

            final int pos = pointToPosition(touchX, touchY);

            if (pos == INVALID_POSITION) {
                // Remove pressed state
                forceCancel = true;
            } else {
                // Child index is the adapter position minus the first visible one: with first
                // visible 10, position 12 is child 2.
                View itemView = getChildAt(pos - getFirstVisiblePosition());

                // Update pressed state
                pressItem(itemView, pos, touchX, touchY);

                // Handle item
                if (action == MotionEvent.ACTION_UP) {
                    clickItem(itemView, pos);
                }

                // A hit overrides the false set for ACTION_UP, so releasing over a row returns
                // true.
                forceCancel = false;
                continueHandling = true;
            }
        }

        // Cancel?
        if (!continueHandling || forceCancel || action == MotionEvent.ACTION_UP) {
            // The press is cleared after a release even when a row was clicked, and also on MOVE
            // or DOWN off every row.
            resetTouchState();
        }


        // The helper is created on first use and kept. A MOVE off every row still feeds it,
        // because only UP and CANCEL end handling.
        if (continueHandling && action != MotionEvent.ACTION_UP) {
            if (autoScrollHelper == null) {
                autoScrollHelper = new ListViewAutoScrollHelper(this);
            }
            autoScrollHelper.setEnabled(true);
            autoScrollHelper.onTouch(this, event);
        } else {
            if (autoScrollHelper != null) {
                autoScrollHelper.setEnabled(false);
            }
        }

        // Done, continue handling touch event?
        return continueHandling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

       // Events arriving here are already in the list's own coordinates.
       return handleTouch(event, false);
    }
}
