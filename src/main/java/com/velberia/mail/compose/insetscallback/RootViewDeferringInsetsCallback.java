/*
 * Serves as both the apply-insets listener and the insets animation callback for a root view. On
 * each insets dispatch it stores the view and insets, applies the persistent inset types as
 * padding, and consumes the insets. When an animation whose type mask overlaps the deferred types
 * is prepared, a flag is set. When such an animation ends, the last stored insets are dispatched
 * to the stored view again. The view is only known after the first onApplyWindowInsets call, which
 * happens together with storing the insets.
 */
package com.velberia.mail.compose.insetscallback;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import com.velberia.log.utils.LogUtils;
import com.velberia.mailstat.crashhandler.LogUtil;

import java.util.List;

/**
 * 在 RootView 上以 padding 形式应用 persistentInsetTypes，并在 deferredInsetTypes 的动画结束后重新分发最近一次的 insets。
 */
public class RootViewDeferringInsetsCallback extends WindowInsetsAnimation.Callback implements View.OnApplyWindowInsetsListener {
    public static final String TAG ="Callback";

    /**
     * Bit mask of WindowInsets.Type values turned into padding on the root view.
     */
    private int persistentInsetTypes;

    /**
     * Bit mask of WindowInsets.Type values whose animations trigger a re-dispatch when they end.
     */
    private int deferredInsetTypes;

    private boolean deferredInsets;

    private WindowInsets lastWindowInsets;

    private View view;

    public RootViewDeferringInsetsCallback(int persistentInsetTypes, int deferredInsetTypes) {
        // Continue-on-subtree mode lets descendants still receive the animation callbacks after
        // this callback handles them.
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        this.deferredInsets =false;
        this.persistentInsetTypes = persistentInsetTypes;
        this.deferredInsetTypes = deferredInsetTypes;
    }

    //当 RootView 通过 setOnApplyWindowInsetsListener 接收 WindowInsets 分发时调用。
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // 存储窗口插入，以便动画结束时重新分发
        LogUtils.d("Callback","onApplyWindowInsets WindowInsets: %s", insets);
        view =  v;
        lastWindowInsets = insets;
        // 将 persistentInsetTypes 应用为 padding
        Insets persistentInsets = insets.getInsets(persistentInsetTypes);
        view.setPadding(persistentInsets.left, persistentInsets.top,
                persistentInsets.right, persistentInsets.bottom);
        return WindowInsets.CONSUMED;//已经对WindowInsets做了处理，不再分发给其他View
    }

    @Override
    public void onPrepare(WindowInsetsAnimation animation) {
        super.onPrepare(animation);
        LogUtil.d("Callback", "onPrepare WindowInsetsAnimation: %s", animation);
        // Any shared bit counts: for example, a deferred mask of the IME type matches any
        // animation whose mask includes the IME type.
        if ((animation.getTypeMask() & deferredInsetTypes) != 0) {
            // 标记 deferredInsetTypes 的动画正在进行
            deferredInsets = true;
        }
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        //动画过程中不做处理，原样返回 insets
        return insets;
    }

    @Override
    public void onEnd(WindowInsetsAnimation animation) {
        super.onEnd(animation);
        // Requiring both the flag and a matching mask means that an unrelated animation ending
        // does not clear a pending deferral.
        if (deferredInsets && (animation.getTypeMask() & deferredInsetTypes) != 0) {
            deferredInsets = false;
            // 动画结束时应用任何挂起的插入
            if (lastWindowInsets != null) {
                // 注意：这是现在使用RootView分派到子视图的 WindowInsets
                // 如果动画期间插入更改，则这些insets可能已更改
                LogUtil.d("Callback", "onEnd lastWindowInsets: %s", lastWindowInsets);
                // Reruns insets dispatch on the stored view with the stored insets; view is
                // non-null here because it is assigned in the same call as lastWindowInsets.
                view.dispatchApplyWindowInsets(lastWindowInsets);
            }
        }
    }
}
