/*
 * Subclasses the bottom-sheet dialog so that, right after the superclass constructor runs, its
 * pre-draw listener is replaced by a wrapper through COUIBottomSheetDialogMirror. The wrapper
 * forwards every pre-draw to the original listener. If the original throws
 * UnsupportedOperationException, the wrapper removes the pre-draw listener, clears the
 * auto-show-keyboard flag and drops a pending handler message. It then stops the running
 * translation animation and, on the main thread, feeds the panel-show animation listener a start
 * and an end, so that listener's callbacks still run though no animation played.
 */
package com.android.email.oplusui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.android.email.utils.LogUtils;
import com.android.email.utils.ObjectConstructInjector;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;

public class OplusBottomSheetDialog extends COUIBottomSheetDialog {

    public OplusBottomSheetDialog(@NonNull final Context context, final int theme) {
        super(context, theme);
        // Must follow super(), because the listener to wrap is read from the dialog's field and
        // has to exist already. If it is null, nothing is wrapped and the dialog keeps its own
        // listener.
        wrapOnPreDrawListener();
    }

    @VisibleForTesting
    static class OnPreDrawListenerWrapper implements ViewTreeObserver.OnPreDrawListener {

        /**
         * Every pre-draw is forwarded here first. The field is package-visible so tests can check
         * what was wrapped.
         */
        @VisibleForTesting
        final ViewTreeObserver.OnPreDrawListener originalListener;
        /**
         * Captured once at construction. If the dialog gives null, the fallback in onPreDraw posts
         * nothing.
         */
        private final Animator.AnimatorListener panelShowAnimListener;
        /**
         * Bound to the main looper, so posted callbacks run on the UI thread whatever thread
         * builds the wrapper.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final COUIBottomSheetDialog dialog;

        OnPreDrawListenerWrapper(@NonNull final COUIBottomSheetDialog dialog,
                @NonNull final ViewTreeObserver.OnPreDrawListener originalListener) {
            this.dialog = dialog;
            this.originalListener = originalListener;
            this.panelShowAnimListener = COUIBottomSheetDialogMirror.getPanelShowAnimListener(
                    dialog);
        }

        @VisibleForTesting
        void doPanelShowAnimListenerWithoutStartAnim() {
            final Animator.AnimatorListener onPanelShowAnimListener = panelShowAnimListener;
            if (onPanelShowAnimListener == null) {
                return;
            }
            LogUtils.error("OplusBottomSheetDialog", "doPanelShowAnimListenerWithoutStartAnim");
            // A fresh, never-started AnimatorSet is passed as the animator. The listener gets
            // onAnimationStart immediately followed by onAnimationEnd, as if a zero-length show
            // animation had run.
            final AnimatorSet animatorSet = ObjectConstructInjector.newAnimatorSet();
            onPanelShowAnimListener.onAnimationStart(animatorSet);
            onPanelShowAnimListener.onAnimationEnd(animatorSet);
        }

        @VisibleForTesting
        void postPanelShowAnimListener() {
            if (panelShowAnimListener != null) {
                // Posted rather than run inline, so the callbacks fire after the current pre-draw
                // pass has returned.
                handler.post(this::doPanelShowAnimListenerWithoutStartAnim);
            }
        }

        @VisibleForTesting
        void cancelFirstShowKeyboard() {
            final Handler firstShowKeyboardHandler =
                    COUIBottomSheetDialogMirror.getFirstShowKeyboardHandler(dialog);
            if (firstShowKeyboardHandler == null) {
                return;
            }
            // Removes any queued message with what 1000 from the dialog's handler; if none is
            // queued, this does nothing.
            firstShowKeyboardHandler.removeMessages(1000);
        }

        @Override
        public boolean onPreDraw() {
            try {
                LogUtils.debug("OplusBottomSheetDialog",
                        "OnPreDrawListenerWrapper: call original OnPreDrawListener");
                // The original's return value is dropped. onPreDraw always returns true, so the
                // frame is never cancelled here.
                originalListener.onPreDraw();
            } catch (final UnsupportedOperationException e) {
                LogUtils.error("OplusBottomSheetDialog",
                        "OnPreDrawListenerWrapper ERROR: %s", e.getMessage());
                // The order matters. The listener is removed first so later frames skip it. Next
                // the flag and the pending message are cleared and the animation is stopped. The
                // show callbacks are posted last. Each mirror call does nothing if its reflection
                // failed.
                COUIBottomSheetDialogMirror.removeOnPreDrawListener(dialog);
                COUIBottomSheetDialogMirror.setAutoShowKeyboardAfterR(dialog, false);
                cancelFirstShowKeyboard();
                COUIBottomSheetDialogMirror.stopCurrentRunningViewTranslationAnim(dialog);
                postPanelShowAnimListener();
            }
            return true;
        }
    }

    @VisibleForTesting
    void wrapOnPreDrawListener() {
        final ViewTreeObserver.OnPreDrawListener originalListener =
                COUIBottomSheetDialogMirror.getOnPreDrawListener(this);
        if (originalListener == null) {
            return;
        }
        LogUtils.debug("OplusBottomSheetDialog", "wrapOnPreDrawListener");
        final OnPreDrawListenerWrapper wrapped = new OnPreDrawListenerWrapper(this,
                originalListener);
        COUIBottomSheetDialogMirror.setOnPreDrawListener(this, wrapped);
    }

}
