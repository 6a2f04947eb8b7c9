/*
 * Keeps the compose scroll view's bottom padding in step with an animating window inset, such as
 * the keyboard. It also scrolls so the spot tapped in the body editor stays above the edit tools
 * bar. A touch-up on the editor records the tap's y, and each onPrepare flips up. On an up
 * animation it measures maxH, the room between that spot and the tools bar. onProgress sets
 * padding from the inset difference and scrolls by whatever exceeds maxH, and onEnd clears the
 * padding after a down animation. The toggle assumes animations strictly alternate between opening
 * and closing.
 */
package com.norvavio.multiwindow.compose.view;

import android.annotation.SuppressLint;
import android.graphics.Insets;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import com.android.email.databinding.ComposeBinding;
import com.norvavio.multiwindow.compose.ComposeViewHolder;

import java.util.List;

public class BodyInsetsAnimationCallback extends WindowInsetsAnimation.Callback implements View.OnTouchListener {
    /**
     * Inset type masks. The padding is the amount by which the deferred types exceed the
     * persistent types.
     */
    private int persistentInsetTypes;
    private int deferredInsetTypes;
    private ComposeBinding composeBinding;
    /**
     * Flipped on every onPrepare, so it is true on the first, third, fifth animation and so on.
     */
    private boolean up = false;
    /**
     * The last touch-up y in the editor's own coordinates, clamped to the editor's measured
     * height. It is 0 until the first tap.
     */
    private float y;
    /**
     * The window-space gap between the tapped point and the tools bar, less the bar's height.
     * Padding beyond this gap triggers scrolling.
     */
    private int maxH;
    /**
     * The compose view's scroll offset when the opening animation was prepared. The extra scroll
     * in viewChange is added on top of it.
     */
    private int ScrollY;
    private int toolsBarH;
    private ComposeViewHolder viewHolder;

    public BodyInsetsAnimationCallback(int dispatchMode, int persistentInsetTypes,
                                       int deferredInsetTypes, ComposeViewHolder viewHolder) {
        super(dispatchMode);
        this.persistentInsetTypes = persistentInsetTypes;
        this.deferredInsetTypes = deferredInsetTypes;
        composeBinding = viewHolder.getComposeBinding();
        // The constructor installs the touch listener itself. setOnTouchListener replaces any
        // earlier listener on the editor.
        composeBinding.composeBodyBinding.body.getEditText().setOnTouchListener(this);
        this.viewHolder = viewHolder;
    }

    @Override
    public WindowInsetsAnimation.Bounds onStart(
        WindowInsetsAnimation animation,
        WindowInsetsAnimation.Bounds bounds
    ) {
        return super.onStart(animation, bounds);
    }

    @Override
    public void onPrepare(WindowInsetsAnimation animation) {
        super.onPrepare(animation);
        up^=true;
        if (up) {
            View editText = composeBinding.composeBodyBinding.body.getEditText();
            View toolsBar = viewHolder.getComposeEditToolsBinding().composeEditToolsRoot;
            toolsBarH = toolsBar.getMeasuredHeight();
            int editTextHeight = composeBinding.composeBodyBinding.body.getEditText()
                    .getMeasuredHeight();
            int[] etl = new int[2];
            editText.getLocationInWindow(etl);
            int[] tl = new int[2];
            toolsBar.getLocationInWindow(tl);
            ScrollY = composeBinding.compose.getScrollY();
            if (y > editTextHeight) {
                // Example: tools bar at window y 1800 and 120 tall, editor at window y 400, tap at
                // y 600. Then maxH = 1800 - 120 - (600 + 400) = 680.
                maxH = tl[1] - toolsBarH
                        - (editTextHeight + etl[1]);
            } else {
                maxH = tl[1] - toolsBarH - ((int) y + etl[1]);
            }
        }
    }

    @Override
    public void onEnd(WindowInsetsAnimation animation) {
        super.onEnd(animation);
        // Padding is reset only after a closing animation. After an opening one, the last padding
        // from onProgress stays in place.
        if(!up){
            composeBinding.compose.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        viewChange(insets);
        return insets;
    }

    private void viewChange(WindowInsets insets) {
        // For a bottom inset such as the keyboard, applyInsets returns a negative value that
        // becomes the padding. Example: deferred bottom 900 and persistent bottom 100 give -800,
        // so the padding is 800. A positive result gives padding 0.
        int applyInsets = applyInsets(insets);
        int bottom = 0;
        if (applyInsets <= 0) {
            bottom = -applyInsets;
        }
        composeBinding.compose.setPadding(0, 0, 0, bottom);
        // Without focus in the body, only the padding follows the animation.
        if (!composeBinding.composeBodyBinding.body.hasFocus()) {
            return;
        }
        // Example: maxH 680, padding 800 and ScrollY 200 give scrollTo(0, 320).
        if (maxH < bottom) {
            composeBinding.compose.scrollTo(0, bottom - maxH + ScrollY);
        }
    }

    private int applyInsets(WindowInsets insets) {
        // Taking the max with Insets.NONE clamps each side at zero. Any side where the persistent
        // inset is larger contributes nothing.
        Insets diff = Insets.max(
                Insets.subtract(insets.getInsets(deferredInsetTypes),
                        insets.getInsets(persistentInsetTypes)),
                Insets.NONE);
        return diff.top - diff.bottom;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP updates y, and getY is relative to the editor view.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            float motionEventY = motionEvent.getY();
            float editTextHeight = composeBinding.composeBodyBinding.body.getEditText()
                    .getMeasuredHeight();
            if (motionEventY <= editTextHeight) {
                y = motionEventY;
            } else {
                y = editTextHeight;
            }
        }
        // The event is not consumed, so the editor still handles the touch normally.
        return false;
    }
}
