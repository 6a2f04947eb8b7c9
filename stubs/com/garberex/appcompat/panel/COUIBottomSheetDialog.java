// Stand-in for COUI's COUIBottomSheetDialog (vendor UI library, served by no registry): a Material bottom sheet
// dialog whose content sits below a drag handle, with a panel tint, a max-height switch and dismiss animation
// callbacks.
package com.garberex.appcompat.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garberex.appcompat.dialog.panel.COUIBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    public interface OnAnimationListener {
        default void onShowAnimationEnd() {
        }

        default void onDismissAnimationStart() {
        }

        default void onDismissAnimationEnd() {
        }
    }

    private final COUIDraggableVerticalLinearLayout dragableLinearLayout;
    private final COUIBottomSheetBehavior<FrameLayout> couiBehavior = new COUIBottomSheetBehavior<>();
    private OnAnimationListener animationListener;
    private View.OnTouchListener outsideTouchListener;
    private boolean showInMaxHeight = true;
    private View contentView;
    // Read and written by name through com.oplus.utils.reflect mirrors.
    private boolean mIsAutoShowKeyboardAfterR;
    private Handler mFirstShowKeyboardHandler = new Handler(Looper.getMainLooper());
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = () -> true;
    private final Animator.AnimatorListener panelShowAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (animationListener != null) animationListener.onShowAnimationEnd();
        }
    };

    public COUIBottomSheetDialog(Context context) {
        this(context, 0);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        dragableLinearLayout = new COUIDraggableVerticalLinearLayout(getContext());
        couiBehavior.setHideable(true);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
        if (dragableLinearLayout.getChildCount() > 1) dragableLinearLayout.removeViewAt(1);
        dragableLinearLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dragableLinearLayout.getParent() == null) {
            super.setContentView(dragableLinearLayout);
            installBehavior();
        }
    }

    /** Puts the COUI behavior on the sheet that the Material dialog wrapped the content in. */
    private void installBehavior() {
        FrameLayout sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) return;
        couiBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) cancel();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        ((CoordinatorLayout.LayoutParams) sheet.getLayoutParams()).setBehavior(couiBehavior);
        View outside = findViewById(com.google.android.material.R.id.touch_outside);
        if (outside != null && outsideTouchListener != null) outside.setOnTouchListener(outsideTouchListener);
    }

    @NonNull
    @Override
    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return couiBehavior;
    }

    /** Hears the touches outside the panel. */
    public void setOutSideViewTouchListener(View.OnTouchListener listener) {
        outsideTouchListener = listener;
        View outside = findViewById(com.google.android.material.R.id.touch_outside);
        if (outside != null) outside.setOnTouchListener(listener);
    }

    /** The listener hears when the user starts dragging the panel; true keeps it open. */
    public void setPanelDragListener(COUIPanelDragListener listener) {
        couiBehavior.setPanelDragListener(listener);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, dragableLinearLayout, false));
    }

    public View getContentView() {
        return contentView;
    }

    public COUIDraggableVerticalLinearLayout getDragableLinearLayout() {
        return dragableLinearLayout;
    }

    public void setAnimationListener(OnAnimationListener listener) {
        animationListener = listener;
    }

    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        this.showInMaxHeight = showInMaxHeight;
        getBehavior().setSkipCollapsed(!showInMaxHeight);
    }

    public boolean isShowInMaxHeight() {
        return showInMaxHeight;
    }

    public void setPanelBackgroundTintColor(int color) {
        dragableLinearLayout.setBackgroundTintList(ColorStateList.valueOf(color));
        dragableLinearLayout.setBackgroundColor(color);
    }

    /** Lays the panel out again for a new configuration (size, orientation). */
    public void updateLayoutWhileConfigChange(Configuration newConfig) {
        dragableLinearLayout.requestLayout();
    }

    /** A panel that follows an anchor view is placed again; this panel sits at the bottom, so it is laid out again. */
    public void updateFollowHandPanelLocation() {
        dragableLinearLayout.requestLayout();
    }

    @Override
    public void show() {
        // The panel opens at its full height (a behavior made in code has no peek height to collapse to).
        couiBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        super.show();
        panelShowAnimListener.onAnimationEnd(null);
    }

    @Override
    public void dismiss() {
        if (animationListener != null) animationListener.onDismissAnimationStart();
        super.dismiss();
        if (animationListener != null) animationListener.onDismissAnimationEnd();
    }

    Animator.AnimatorListener getPanelShowAnimListener() {
        return panelShowAnimListener;
    }

    void stopCurrentRunningViewTranslationAnim() {
        dragableLinearLayout.animate().cancel();
    }

    void removeOnPreDrawListener() {
        if (mOnPreDrawListener != null && dragableLinearLayout.getViewTreeObserver().isAlive()) {
            dragableLinearLayout.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        }
    }
}
