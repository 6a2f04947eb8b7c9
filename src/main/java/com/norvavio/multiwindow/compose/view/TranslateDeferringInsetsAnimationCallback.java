/*
 * During an inset animation, shifts the given view vertically by how far the deferred insets
 * exceed the persistent ones, so the view follows each frame. The translation is reset in onEnd
 * only if the view was already shifted when the animation started. DISPATCH_MODE_STOP keeps the
 * animation from reaching the view's children.
 */
package com.norvavio.multiwindow.compose.view;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.List;

public class TranslateDeferringInsetsAnimationCallback extends WindowInsetsAnimation.Callback {
    private int persistentInsetTypes;

    private int deferredInsetTypes;

    private View view;

    /**
     * Translation at animation start, read in onEnd.
     */
    private float y;

    public TranslateDeferringInsetsAnimationCallback(View view, int persistentInsetTypes, int deferredInsetTypes) {
        super(DISPATCH_MODE_STOP);
        this.view = view;
        this.persistentInsetTypes = persistentInsetTypes;
        this.deferredInsetTypes = deferredInsetTypes;
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        Insets typeInsets = insets.getInsets(deferredInsetTypes);
        Insets otherInsets= insets.getInsets(persistentInsetTypes);

        // Clamping at NONE means persistent insets larger than the deferred ones produce no shift
        // instead of a negative one.
        Insets diff = Insets.max(
                Insets.subtract(typeInsets, otherInsets),
                Insets.NONE
        );
        // Example: deferred bottom 800 and persistent bottom 100 give diff.bottom 700, so the
        // translation is -700 and the view moves up.
        float translation = diff.top-diff.bottom;
        view.setTranslationY(translation);
        return insets;
    }

    @Override
    public WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation animation, WindowInsetsAnimation.Bounds bounds) {
        y = view.getTranslationY();
        return super.onStart(animation, bounds);
    }

    @Override
    public void onEnd(WindowInsetsAnimation animation) {
        super.onEnd(animation);
        // An animation that starts from zero translation keeps its final shift; only one that
        // starts already shifted is reset to 0.
        if (y != 0f) {
            view.setTranslationY(0);
        }
    }
}
