/*
 * Moves a view vertically by the amount that the deferred inset types extend past the persistent
 * ones. The constructor installs the callback as the decor view's apply-insets listener. While an
 * insets animation runs, onProgress recomputes the translation on every frame. Outside an
 * animation, each insets dispatch recomputes it at once from the view's root insets. During an
 * animation, a dispatch instead posts a recompute 200 ms later, which a fully completed animation
 * cancels in onEnd.
 */
package com.velberia.mail.compose.insetscallback;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.List;

public class TranslateDeferringInsetsAnimationCallback extends WindowInsetsAnimation.Callback implements View.OnApplyWindowInsetsListener {
    public static final String TAG = "TranslateDeferringInsetsAnimationCallback";

    private View view,contentView,decorView;

    private int persistentInsetTypes;

    private int deferredInsetTypes;

    private static final int DELAY_MILLIS = 200;

    private Runnable runnable;

    private boolean insetsAnimating;

    public TranslateDeferringInsetsAnimationCallback(Activity activity, View view, View contentView,
                                                     int dispatchMode, int persistentInsetTypes, int deferredInsetTypes) {
        super(dispatchMode);
        this.insetsAnimating = false;
        // Reads the target view's current root insets at run time rather than the dispatched ones,
        // and skips the update when they are null.
        this.runnable = new Runnable() {
            @Override
            public void run() {
                final WindowInsets rootInsets = TranslateDeferringInsetsAnimationCallback.this.view.getRootWindowInsets();
                if (rootInsets != null) {
                    viewChange(rootInsets);
                }
            }
        };
        this.view = view;
        this.contentView = contentView;
        this.persistentInsetTypes = persistentInsetTypes;
        this.deferredInsetTypes = deferredInsetTypes;
        // Without a window, decorView stays null and no listener is installed; delayed posts are
        // then skipped too.
        if(activity.getWindow()!=null) {
            this.decorView = activity.getWindow().getDecorView();
            this.decorView.setOnApplyWindowInsetsListener(this);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        if (!insetsAnimating) {
            // Runs synchronously on the calling thread when no animation is in progress.
            runnable.run();
        } else {
            if (decorView != null) {
                decorView.postDelayed(runnable, DELAY_MILLIS);
            }
        }
        // The returned copy has the system window insets consumed for the rest of this dispatch.
        return windowInsets.consumeSystemWindowInsets();
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        viewChange(insets);
        return insets;
    }

    @Override
    public WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation animation, WindowInsetsAnimation.Bounds bounds) {
        // 在开始动画时，我们正在播放动画，这意味着我们应该忽略其他非系统窗口插入更改。
        insetsAnimating = true;
        return super.onStart(animation, bounds);
    }

    @Override
    public void onEnd(WindowInsetsAnimation animation) {
        super.onEnd(animation);
        insetsAnimating = false;
        // Only an animation that reached its end cancels the pending recompute; an interrupted one
        // leaves it queued, so the delayed run can correct the final position.
        if (animation.getFraction() == 1.f) {
            if (decorView != null) {
                decorView.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Example: deferred bottom 900 and persistent bottom 100 give a difference of 800, and the
     * method returns 0 - 800 = -800, which moves the view up 800 pixels. Clamping at Insets.NONE
     * turns a negative difference into 0 instead of a downward shift.
     */
    private int applyInsets(WindowInsets insets) {
        Insets deferredInsets = insets.getInsets(deferredInsetTypes);
        Insets persistentInsets = insets.getInsets(persistentInsetTypes);
        Insets diff = Insets.subtract(deferredInsets, persistentInsets);
        diff = Insets.max(diff, Insets.NONE);
        return diff.top - diff.bottom;
    }

    private void viewChange(WindowInsets insets) {
        // 计算推迟的 insets 偏移
        int deferredBottomPaddingPx = applyInsets(insets);
        view.setTranslationY(deferredBottomPaddingPx);
    }

}
