/*
 * Applies window insets to the view as padding. While an animation of the deferred inset types
 * runs, only the persistent types are padded, so the deferred part can be animated by other means.
 * Every apply stores the latest insets, and when the deferred animation ends they are dispatched
 * again, so the full padding is set. The same instance must serve as both the apply-insets
 * listener and the animation callback, because onEnd relies on the view captured in
 * onApplyWindowInsets.
 */
package com.norvavio.multiwindow.compose.view;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.List;

public class RootViewDeferringInsetsCallback extends WindowInsetsAnimation.Callback
        implements View.OnApplyWindowInsetsListener {
    private int persistentInsetTypes;
    private int deferredInsetTypes;
    private WindowInsets lastWindowInsets;
    private boolean deferredInsets = false;
    private View view;

    public RootViewDeferringInsetsCallback(int persistentInsetTypes, int deferredInsetTypes) {
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        this.persistentInsetTypes = persistentInsetTypes;
        this.deferredInsetTypes = deferredInsetTypes;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        view = v;
        lastWindowInsets = insets;
        // Example with persistent mask 1 and deferred mask 8: the padding uses mask 1 during the
        // animation and mask 9 otherwise.
        int types = deferredInsets ? persistentInsetTypes :
                persistentInsetTypes | deferredInsetTypes;
        Insets typeInsets = insets.getInsets(types);
        v.setPadding(typeInsets.left, typeInsets.top, typeInsets.right, typeInsets.bottom);
        // Consuming the insets stops them from being passed to child views.
        return WindowInsets.CONSUMED;
    }

    @Override
    public void onPrepare(WindowInsetsAnimation animation) {
        super.onPrepare(animation);
        // Animations that touch only persistent types do not defer anything.
        if ((animation.getTypeMask() & deferredInsetTypes) != 0) {
            deferredInsets = true;
        }
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        // Insets pass through unchanged; with DISPATCH_MODE_CONTINUE_ON_SUBTREE, child views still
        // receive the animation.
        return insets;
    }

    @Override
    public void onEnd(WindowInsetsAnimation animation) {
        super.onEnd(animation);
        if (deferredInsets && (animation.getTypeMask() & deferredInsetTypes) != 0) {
            deferredInsets = false;
            if (lastWindowInsets != null) {
                // Re-applying is needed because applies made during the animation padded only the
                // persistent types.
                view.dispatchApplyWindowInsets(lastWindowInsets);
            }
        }
    }
}
