/*
 * Keeps the compose body's edit text in view by scrolling the compose container while an inset
 * animation runs. The constructor makes this object the edit text's touch listener, and onTouch
 * records where the last tap ended. onPrepare flips `up` on every animation. When `up` is true it
 * takes a snapshot of the tool bar height, the current scroll offset and `maxH`, which is the room
 * between that tap point and the tool bar. onProgress then calls viewChange on each frame, which
 * scrolls by however much of the inset exceeds `maxH`, and only while the body has focus.
 */
package com.norvavio.multiwindow.compose.view.composeInsets;

import android.graphics.Insets;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import androidx.annotation.NonNull;

import com.android.email.databinding.ComposeBinding;
import com.norvavio.multiwindow.compose.ComposeViewHolder;

import java.util.List;

/**
 * 监控键盘的弹出动画，同时改变滑动布局
 * Animation callback handling animation during key events(keyboard
 * activation/disablement). Animation needs to play in order to receive insets
 * (e.g., IME insets).
 */
public class BodyInsetsAnimationCallbackWithScroller extends WindowInsetsAnimation.Callback implements
        View.OnTouchListener {

    /**
     * Flips on every onPrepare, so it is true on the first animation and on every second one after
     * it; only those animations take fresh measurements.
     */
    private boolean up = false;
    /**
     * Holds a y in the edit text's own coordinates, because MotionEvent.getY is relative to the
     * touched view. onTouch clamps it to the edit text's measured height, and it stays 0 until the
     * first ACTION_UP.
     */
    private float y;

    private int deferredInsetTypes;
    private int persistentInsetTypes;

    private ComposeBinding composeBinding;
    private ComposeViewHolder viewHolder;

    private int toolsBarH;
    private int ScrollY;
    /**
     * Window distance from the tap point to the tool bar's top, less one more tool bar height. For
     * example, a tool bar at window y 1800 with height 100, an edit text at window y 400 and a tap
     * at y 300 give 1800 - 100 - (300 + 400) = 1000.
     */
    private int maxH;

    public BodyInsetsAnimationCallbackWithScroller(int dispatchMode, int persistentInsetTypes,
            int deferredInsetTypes, ComposeViewHolder viewHolder) {
        super(dispatchMode);
        this.persistentInsetTypes = persistentInsetTypes;
        this.deferredInsetTypes = deferredInsetTypes;
        this.composeBinding = viewHolder.getComposeBinding();
        // A View holds a single OnTouchListener, so this replaces any listener set on the edit
        // text before.
        composeBinding.composeBodyBinding.body.getEditText().setOnTouchListener(this);

        this.viewHolder = viewHolder;
    }

    @NonNull
    @Override
    public WindowInsetsAnimation.Bounds onStart(@NonNull WindowInsetsAnimation animation,
            @NonNull WindowInsetsAnimation.Bounds bounds) {
        return super.onStart(animation, bounds);
    }

    @Override
    public void onPrepare(@NonNull WindowInsetsAnimation animation) {
        super.onPrepare(animation);
        up = !up;
        if (up) {
            View bodyContent = composeBinding.composeBodyBinding.body.getEditText();
            View composeRoot = viewHolder.getComposeEditToolsBinding().composeEditToolsRoot;

            toolsBarH = composeRoot.getMeasuredHeight();
            int top = composeBinding.composeBodyBinding.body.getEditText().getMeasuredHeight();
            int[] location = new int[2];
            bodyContent.getLocationInWindow(location);

            int[] composeEditLocation = new int[2];
            composeRoot.getLocationInWindow(composeEditLocation);

            ScrollY = composeBinding.compose.getScrollY();
            if (y > top) {
                maxH = composeEditLocation[1] - toolsBarH - (top + location[1]);
            } else {
                maxH = composeEditLocation[1] - toolsBarH - ((int) y + location[1]);
            }
        }
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimation animation) {
        super.onEnd(animation);
    }

    @NonNull
    @Override
    public WindowInsets onProgress(
            @NonNull WindowInsets insets,
            @NonNull List<WindowInsetsAnimation> runningAnimations) {
        viewChange(insets);
        return insets;
    }

    private void viewChange(WindowInsets insets) {
        int bottom = 0;
        // applyInsets returns top minus bottom, so an inset along the bottom edge comes back
        // negative. A deferred bottom of 600 over a persistent bottom of 0 gives i = -600, so
        // bottom = 600.
        int i = applyInsets(insets);
        if (i <= 0) {
            //键盘变化时，i为负值
            bottom = -i;
        }
        //键盘弹起时获取焦点才有效
        if (!composeBinding.composeBodyBinding.body.hasFocus()) {
            return;
        }
        //计算键盘动画时重叠的滑动，键盘收起时动画为正值
        if (maxH > 0 && maxH < bottom) {
            composeBinding.compose.scrollTo(0, bottom - maxH + ScrollY);
        }
    }

    /**
     * Computes the deferred insets minus the persistent insets (clamped at zero)
     * and returns their top minus their bottom.
     *
     * @param insets [WindowInsets] to be processed
     */
    private int applyInsets(WindowInsets insets) {
        // Insets.max against NONE clamps every side at zero, so a persistent inset larger than the
        // deferred one contributes nothing.
        Insets diff = Insets.max(
                Insets.subtract(insets.getInsets(deferredInsetTypes),
                        insets.getInsets(persistentInsetTypes)),
                Insets.NONE);
        return diff.top - diff.bottom;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getActionMasked()==MotionEvent.ACTION_UP){
            // startX holds the event's y coordinate, compared against the edit text's height.
            float startX = event.getY();
            int top = composeBinding.composeBodyBinding.body.getEditText().getMeasuredHeight();
            if (startX > top) {
                y = top;
            } else {
                y = event.getY();
            }
        }
        // Returning false leaves the event to the edit text's own handling, such as cursor
        // placement and focus.
        return false;
    }
}
