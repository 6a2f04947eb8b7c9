/*
 * Runs a force-touch peek-and-pop overlay. startPeek snapshots the host content, handleTouchMove
 * opens the peek once pressure reaches peekPressure and then maps vertical drags to a menu list or
 * a pull-to-mark panel, and exit paths such as dismissPeek, commitItemClick and performPop end in
 * cancelPeek. The inherited state field picks what dispatchDraw paints and which touch branch
 * runs: -1 before startPeek, 0 after it, 1 once the peek opens, 3 after the enter animation or a
 * focus gain, and 4 while dismissing. For peek type 2, attachToActivity makes another activity
 * translucent and wraps its content so its touches reach this layout, and cancelPeek unwraps it.
 */
package com.meizu.forcetouch.PeekAndPop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.RectEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.meizu.forcetouch.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;

public class AppPeekAndPopLayout extends AbsPeekAndPopLayout{

    /**
     * Clip rectangle of the peek view in the peek view's own coordinates. createPeekViewAnim
     * animates it between the converted confirm bounds and its full size. startPeek and
     * attachToActivity may replace it with the config's peekRect, and later set() calls then write
     * into that same object.
     */
    private Rect mPeekClipRect = new Rect();
    /**
     * Copy of mPeekClipRect shifted by the peek view's screen location, fixed when the peek opens.
     * Its top, bottom, centre and height place the arrow, the menu list, the mark panel and the
     * exit slides.
     */
    private Rect mPeekClipBgRect = new Rect();

    /**
     * Y of the previous move event. Each move adds mTouchY - mDownY to mTranslationY, then sets
     * this field to mTouchY, so the offset accumulates frame by frame.
     */
    private float mDownY;
    /**
     * Y recorded only after the finger has travelled at least touchSlop from it. It gives the drag
     * direction for mScrollingDown and decides hasMoved.
     */
    private float mLastY;
    /**
     * Y of the current move event, read by the drag branches and the slop check.
     */
    private float mTouchY;
    /** Vertical offset of the peek view; also drives the peek arrow, the menu list and the mark-read panel */
    private float mTranslationY;
    /**
     * Pressure seen on the previous move in state 3, used to detect a sharp pressure rise that
     * triggers performPop; it is reset to 0 after a pop condition and on touch up.
     */
    private float mLastProgress = 0;

    /**
     * End value of the capture-scale animator built in initAnim, which runs from 1.0 down to this
     * value.
     */
    private float mCaptureTargetScale = 0.95f;
    /**
     * Scale that dispatchDraw applies to the captured host bitmap around the layout centre; reset
     * to 1 in startPeek and cancelPeek.
     */
    private float mCaptureScale;
    /**
     * Alpha from 0 to 1 used by dispatchDraw's saveLayerAlpha in states 1 and 4. It is driven only
     * by createPeekViewAnim.
     */
    private float mPeekViewAlpha;
    /**
     * Current draw scale of the peek view, kept between mMinScale and mMaxScale while it follows
     * pressure.
     */
    private float mPeekScale;
    /**
     * Smallest peek scale, the width left after two horizontal insets divided by the width; for
     * example (1080 - 96) / 1080 ≈ 0.911.
     */
    private float mMinScale;
    /**
     * Largest peek scale, computed from the vertical inset in the same way; for example (1080 -
     * 60) / 1080 ≈ 0.944.
     */
    private float mMaxScale;

    /**
     * Menu helper behind the current list adapter. The submenu callback replaces it with the
     * submenu's helper so that clicks go to the open level.
     */
    private PeekMenuHelper mPeekMenuHelper;

    /**
     * List created by showMenuList for a submenu. It becomes slideListView when its slide-in ends.
     */
    private SlideSelectListView mSlideSelectListView;

    /**
     * Pixel gap kept between the drawn peek bottom and the top of the menu list.
     */
    private int mListMargin = 40;

    /**
     * Arrow above the peek, created only when the config is enabled. updatePeekArrow moves it with
     * the drag offset and fades it.
     */
    private ImageView mPeekArrowView;


    /*   -----pull to mark read start-----   */

    private FrameLayout mMarkReadLayout;
    /**
     * Check box found by android.R.id.checkbox inside the config's pull view. It is checked once
     * the pull distance reaches mCheckThreshold.
     */
    private CheckBox mMarkCheckBox;
    /**
     * Label found by android.R.id.text1 inside the pull view. Its text switches between the pull
     * and done strings.
     */
    private TextView mMarkTextView;

    /**
     * Pull distance in pixels, 120dp, at which the mark panel counts as confirmed.
     */
    private int mCheckThreshold;
    /**
     * Requested orientation of the peek activity, saved when it is wrapped. cancelPeek restores it
     * after the peek forced portrait.
     */
    private int originalOrientation;
    /**
     * Horizontal inset in pixels used to derive mMinScale.
     */
    private int mHorizontalInset;
    /**
     * Vertical inset in pixels used to derive mMaxScale.
     */
    private int mVerticalInset;

    /*   -----pull to mark read end -----   */

    private float mMaxPullDistance;
    /**
     * Corner radius of the rounded clip around the drawn peek view.
     */
    private int mCornerRadius;
    private Paint mDebugPaint;
    /**
     * Screen location of the peek view, taken when the peek opens. dispatchDraw translates by it,
     * and createPeekViewAnim subtracts it from the confirm bounds.
     */
    private int[] mPeekViewLocation = new int[2];

    /**
     * Frame-callback loop that drives stepListTranslation once per display frame while the menu
     * list moves.
     */
    private Choreographer mChoreographer = null;
    private Choreographer.FrameCallback mFrameCallback = null;
    /**
     * True while a frame callback is queued, so scheduleFrame never posts a second one.
     */
    private boolean mFrameCallbackPending = false;
    /**
     * Set while the drag is past -60 and the finger has not moved down relative to mLastY.
     * stepListTranslation slides the list in while this is true and out while it is false.
     */
    private boolean mScrollingDown = false;
    /**
     * Space below the drawn peek bottom, computed by getTargetPosition and reused by
     * stepListTranslation's slide-out bound.
     */
    private float targetOffset;

    /**
     * The single registered lifecycle callback. registerLifecycle unregisters a previous one
     * first, and unregisterLifecycle nulls it.
     */
    private Application.ActivityLifecycleCallbacks lifeCallBacks;
    /**
     * Becomes false once setSmartTouchHidden(true) succeeds. cancelPeek then calls it with false
     * to undo the hiding.
     */
    private boolean mPendingRestore = true;
    /**
     * Bitmap of the anchor view taken in startPeek. It is drawn scaled beneath the blur in every
     * state except -1, and recycled on replacement or cleanup.
     */
    private BitmapDrawable captureDrawable;
    /**
     * Set on touch up and in finishPop, cleared on every move and in cancelPeek. It decides
     * whether a focus gain cancels the peek and whether a detach finishes it.
     */
    private boolean mHasDismissed = false;
    /**
     * Pointer id of the last move. touchEventHandler forwards only events whose action pointer
     * matches it.
     */
    private int activePointerId = 0;
    /**
     * True once the finger has moved at least touchSlop during this touch. A release without
     * movement in list mode closes the peek through finishPop.
     */
    private boolean hasMoved = false;
    /**
     * True while the peek scale follows pressure, false after it has been animated down to
     * mMinScale. The flag makes each transition animate once instead of on every move.
     */
    private boolean mScaleAnim;
    /**
     * Window pixel format of the peek activity, saved before prepareActivityWindow sets it to
     * translucent. restoreActivityWindow puts it back.
     */
    private int mSaveWindowFormat;

    /**
     * Installed into the peek activity's DispatchLayout by attachToActivity, so that activity's
     * touches and window events drive this layout. cancelPeek detaches it.
     */
    private PeekAndPopHelper.EventHandler touchEventHandler = new PeekAndPopHelper.EventHandler() {
        @Override
        public boolean handleTouchEvent(MotionEvent event) {
            // only the pointer that started the peek is forwarded
            if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                // The forwarded event goes through this layout's own dispatch, so it reaches the
                // same handleTouchMove and handleTouchUp paths as local touches.
                return AppPeekAndPopLayout.this.dispatchTouchEvent(event);
            }
            return false;
        }

        @Override
        public boolean isReady() {
            // Forwarding is reported ready only in states 1 and 3, while the peek is shown.
            return state == 1 || state == 3;
        }

        @Override
        public void onDetachedFromWindow() {
            // A detach after the touch was released, while this window still has focus, ends the
            // peek through finishPop, which acts only in state 3.
            if (mHasDismissed && hasWindowFocus()) {
                finishPop();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // In state 3 the status bar follows the peek window's focus. A focus gain without a
            // release means the peek window came up while still pressed, so a posted task cancels
            // the listener, restores the window and clears the peek.
            if (state == 3) {
                if (hasFocus) {
                    setStatusBarTranslucent(true);
                    if (!mHasDismissed) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (currentListener != null) {
                                    currentListener.cancel();
                                }
                                if (activity != null) {
                                    restoreActivityWindow(activity);
                                }
                                cancelPeek();
                            }
                        });
                    }
                } else {
                    setStatusBarTranslucent(false);
                }
            }
            // This check comes after the state-3 branch, so the focus gain that promotes 1 to 3
            // does not also cancel. The enter animation sets state 3 only for types other than 2,
            // so this is how type 2 reaches 3.
            if (state == 1 && hasFocus) {
                state = 3;
            }
        }
    };

    /**
     * Posted 260 ms after a release in state 1. onTouchEvent removes it whenever a further event
     * is handled first.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPeek();
        }
    };

    /**
     * The peek view is painted by hand in dispatchDraw, so each time it is about to draw, this
     * layout is invalidated to repaint the copy.
     */
    private ViewTreeObserver.OnPreDrawListener invalidateOnPreDraw = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            invalidate();
            return true;
        }
    };

    public AppPeekAndPopLayout(Context context) {
        super(context);
        new AccelerateDecelerateInterpolator();
        mChoreographer = Choreographer.getInstance();
        // The frame callback reschedules itself while stepListTranslation reports that another
        // step is needed, which gives one list step per frame.
        mFrameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (stepListTranslation()) {
                    scheduleFrame();
                }
            }
        };
        mDebugPaint = new Paint();
        mDebugPaint.setAntiAlias(true);
        mDebugPaint.setColor(0xffff0000);
        mDebugPaint.setStrokeWidth(20.0f);
        // Density-dependent sizes are converted once here. At 3x density, 4dp is 12px, 120dp is
        // 360px, 16dp is 48px, 10dp is 30px and 280dp is 840px.
        mCornerRadius = PeekAndPopUtil.dpToPx(context, 4);
        mCheckThreshold = PeekAndPopUtil.dpToPx(context, 120);
        mHorizontalInset = PeekAndPopUtil.dpToPx(context,16);
        mVerticalInset = PeekAndPopUtil.dpToPx(context,10);
        mMaxPullDistance = PeekAndPopUtil.dpToPx(context, 280);
    }

    /**
     * Builds, but does not start, a decelerating animator of the shared drag offset mTranslationY.
     * Each step redraws the peek, the arrow and the list target.
     */
    private ValueAnimator createTranslateAnim(float start, float end, int duration) {
        ValueAnimator translateAni = ValueAnimator.ofFloat(start,end);
        translateAni.setDuration(duration);
        translateAni.setInterpolator(new DecelerateInterpolator());
        translateAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTranslationY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return translateAni;
    }

    /**
     * Builds a 249 ms animation of the inherited animation fraction from start down to 0. It marks
     * the layout animating at once and lets the blur drawable update again while it runs.
     */
    private AnimatorSet createDismissAnim(float start){
        isAnimating = true;
        ValueAnimator dismissAnimator = ValueAnimator.ofFloat(start,0f);
        dismissAnimator.setDuration(249);
        if(blurDrawable != null)blurDrawable.setStatic(false);
        dismissAnimator.setInterpolator(new PathInterpolator(0.01f,0,0.12f,1f));
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAnimationFraction((Float)animation.getAnimatedValue());
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(dismissAnimator);
        return set;
    }

    /**
     * Starts the enter animation at once, moving the inherited animation fraction from 0.2 to 1.0
     * over 249 ms.
     */
    private void animateEnterScale() {
        ValueAnimator enterAnimator = ValueAnimator.ofFloat(0.2f, 1.0f);
        enterAnimator.setDuration(249);
        enterAnimator.setInterpolator(new DecelerateInterpolator());
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAnimationFraction((Float) animation.getAnimatedValue());
            }
        });
        enterAnimator.start();
    }

    /**
     * Builds the peek grow or shrink: the clip rect moves between the confirm bounds and the full
     * clip while alpha goes 0→1 (show) or 1→0 (hide). The set's duration overrides both children.
     */
    private AnimatorSet createPeekViewAnim(final boolean show, TimeInterpolator Interpolator, int duration) {
        Rect confirmBound = new Rect(confirmBounds);
        // confirmBounds are in screen coordinates, so they are shifted into the peek view's
        // coordinates. For example, bounds (100,500)-(300,600) with the peek view at (0,400)
        // become (100,100)-(300,200).
        confirmBound.offset(-mPeekViewLocation[0],-mPeekViewLocation[1]);
        // The full clip is copied before animating, because the update listener overwrites
        // mPeekClipRect on every frame.
        final Rect peekRect = new Rect(mPeekClipRect);
        ValueAnimator peekViewAnim;
        if (show) {
            peekViewAnim = ValueAnimator.ofObject(new RectEvaluator(),
                    confirmBound, peekRect);
        } else {
            peekViewAnim = ValueAnimator.ofObject(new RectEvaluator(),
                    peekRect, confirmBound);
        }
        peekViewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPeekClipRect.set((Rect) animation.getAnimatedValue());
                invalidate();
            }
        });

        float from = 0, to = 1;
        if (!show) {
            from = 1;
            to = 0;
        }
        // The alpha listener does not invalidate; the rect listener's invalidate on the same
        // frames repaints it.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(from, to);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPeekViewAlpha = (float) animation.getAnimatedValue();
            }
        });
        AnimatorSet set = new AnimatorSet();
        if(Interpolator!=null){
            set.setInterpolator(Interpolator);
        }
        set.playTogether(peekViewAnim, alphaAnim);
        set.setDuration(duration);
        return set;
    }

    /**
     * Returning false lets the framework skip an offscreen layer when this layout is drawn with
     * alpha.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Builds, but does not start, a scale animation of a view on both axes.
     */
    private ValueAnimator createViewScaleAnim(View view, float fromScaleX, float toScaleX,
                                              float fromScaleY, float toScaleY,
                                              TimeInterpolator interpolator, int duration) {
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(SCALE_X, fromScaleX, toScaleX),
                PropertyValuesHolder.ofFloat(SCALE_Y, fromScaleY, toScaleY));


        animator.setInterpolator(interpolator);
        animator.setDuration(duration);

        return animator;
    }

    /**
     * Renders a view into a bitmap sized to this layout, not to the view, applying the view's own
     * scale about the layout centre. It returns null for a null view.
     */
    private Bitmap captureViewBitmap(View view) {
        Bitmap capture = null;
        if (view != null) {
            capture = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(capture);
            canvas.save();
            canvas.scale(view.getScaleX(), view.getScaleY(), getWidth() / 2, getHeight() / 2);
            view.draw(canvas);
            canvas.restore();
            // Detaches the canvas from the bitmap so only the returned bitmap refers to the
            // pixels.
            canvas.setBitmap(null);
        }
        return capture;
    }

    /**
     * The argument is used as the arrow's top margin, placed 30dp above it. For example, a peek
     * top of 600px at 3x density gives a margin of 510px.
     */
    private void addPeekArrow(int bottomMargin) {
        mPeekArrowView = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mPeekArrowView.setImageDrawable(getResources().getDrawable(R.drawable.peek_arrow));
        params.topMargin = bottomMargin - PeekAndPopUtil.dpToPx(getContext(),15) * 2;
        mPeekArrowView.setVisibility(View.INVISIBLE);
        addView(mPeekArrowView, params);
        ViewTreeObserver.OnPreDrawListener mPeekViewListener =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself on its first pre-draw, so the 160 ms fade-in
                        // runs once after the arrow is laid out.
                        if (mPeekArrowView == null) {
                            return true;
                        }
                        mPeekArrowView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(mPeekArrowView, "alpha", 0f, 1.0f);
                        fadeInAnim.setInterpolator(new DecelerateInterpolator());
                        fadeInAnim.setDuration(160);
                        fadeInAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mPeekArrowView != null) {
                                    mPeekArrowView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        fadeInAnim.start();
                        return true;
                    }
                };
        mPeekArrowView.getViewTreeObserver().addOnPreDrawListener(mPeekViewListener);
    }

    /**
     * The end visibility depends on the start value: fading from 1 leaves the arrow INVISIBLE, and
     * any other start leaves it VISIBLE. updatePeekArrow checks that visibility.
     */
    private void startPeekArrowViewAnim(float from, float to,int duration) {
        ObjectAnimator peekViewAnim = ObjectAnimator.ofFloat(mPeekArrowView, "alpha", from, to);
        peekViewAnim.setDuration(duration);
        peekViewAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mPeekArrowView == null) return;
                if (from == 1f) mPeekArrowView.setVisibility(View.INVISIBLE);
                else
                    mPeekArrowView.setVisibility(View.VISIBLE);
            }
        });
        peekViewAnim.start();
    }
    /**
     * The arrow follows the offset. Beyond 30dp in either direction a visible arrow fades out, and
     * within 30dp an invisible one fades back in.
     */
    private void updatePeekArrow(float v) {
        if (mPeekArrowView == null) return;
        mPeekArrowView.setTranslationY(v);
        int height = PeekAndPopUtil.dpToPx(getContext(), 30);
        if (Math.abs(v) >= height) {
            if (mPeekArrowView.getVisibility() == View.VISIBLE) {
                startPeekArrowViewAnim(1f, 0f, 160);
            }
        } else {
            if (mPeekArrowView.getVisibility() == View.INVISIBLE) {
                startPeekArrowViewAnim(0f, 1f, 160);
            }
        }
    }



    /**
     * Adds an invisible, full-width list anchored to the bottom of this layout. Item clicks go
     * first to the menu helper and then to the peek listener.
     */
    private SlideSelectListView createListView() {
        SlideSelectListView listView = new SlideSelectListView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = 0;
        addView(listView, params);
        listView.setVisibility(View.INVISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Return early if the position is actually disabled.
                if (!((BaseAdapter) parent.getAdapter()).isEnabled(
                        position)) {
                    // A disabled row does nothing, and the peek stays open.
                    return;
                }

                // A row the helper does not handle is passed straight to onItemPeek while the peek
                // stays open. A handled row, or one with no listener, runs the closing animation
                // in commitItemClick.
                boolean notHandled = true;
                if (mPeekMenuHelper != null) {
                    notHandled = !mPeekMenuHelper.onMenuItemClick(parent, view,
                            position, id);
                }
                if (notHandled && currentListener != null) {
                    currentListener.onItemPeek(parent, view, position, id);
                    return;
                }
                commitItemClick(parent, view, position, id);
            }

        });
        return listView;
    }

    /**
     * Closes the peek after a menu choice. The peek slides up by the background bottom so it
     * leaves the top edge, the list slides down by its height, and the dismiss fraction runs, all
     * forced to 240 ms. onItemPeek is reported only after the animation.
     */
    private void commitItemClick(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
        ValueAnimator listAnimY = createTranslateAnim(mTranslationY,- mPeekClipBgRect.bottom,200);
        ListView listView = slideListView;
        ObjectAnimator listviewListAnimY = ObjectAnimator.ofFloat(listView, View.TRANSLATION_Y,
                0F, listView.getHeight());

        // Setting state 4 before starting switches dispatchDraw to the alpha layer and stops the
        // drag branch of handleTouchMove.
        state = 4;
        AnimatorSet dismissAnimSet = createDismissAnim(1.0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(240);
        animSet.playTogether(listAnimY, listviewListAnimY, dismissAnimSet);
        isAnimating = true;
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentListener != null) {
                    currentListener.onItemPeek(parent, view, position, id);
                    currentListener.cancel();
                }
                if (activity != null) {
                    restoreActivityWindow(activity);
                }
                cancelPeek();
                isAnimating = false;
            }
        });
        animSet.start();
    }

    /**
     * Replaces the shown list with a submenu list. The old list slides down, then the new one
     * slides up from below, while the peek moves to a fitting offset; the outer set forces every
     * part to 220 ms.
     */
    private void showMenuList(final ListAdapter listAdapter) {
        if (listAdapter == null) return;

        mSlideSelectListView = createListView();

        mSlideSelectListView.setAdapter(listAdapter);
        mSlideSelectListView.setVisibility(VISIBLE);
        // Stops the frame loop so stepListTranslation does not fight these animations over the old
        // list's translation.
        cancelFrame();
        mSlideSelectListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Work waits for the first pre-draw so the new list's height is known, and the
                // listener removes itself so this runs once.
                mSlideSelectListView.getViewTreeObserver().removeOnPreDrawListener(this);
                ListView listView = slideListView;
                ObjectAnimator listviewListAnimY = ObjectAnimator.ofFloat(listView, View.TRANSLATION_Y, 0, listView.getHeight());
                ObjectAnimator listAnimY = ObjectAnimator.ofFloat(mSlideSelectListView, View.TRANSLATION_Y, mSlideSelectListView.getHeight(), 0F);
                AnimatorSet animSet = new AnimatorSet();
                animSet.playSequentially(listviewListAnimY, listAnimY);
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the slide ends the old list is removed and the new one becomes
                        // slideListView, which later code and cancelPeek act on.
                        AppPeekAndPopLayout.this.removeView(slideListView);
                        slideListView = mSlideSelectListView;
                    }
                });
                // Example: height 2000, list 800 and margin 40 give a gap of 1160. A background
                // taller than 580 is bottom-aligned so its bottom lands at 1160. A shorter one is
                // centred unless centring would cross the old list's top minus the margin.
                float peekListGap = getHeight() - mSlideSelectListView.getHeight() - mListMargin;
                float peekBgHeight = mPeekClipBgRect.height();
                float translateY;
                if(peekBgHeight > peekListGap/2f){// align to the bottom
                    translateY = - (mPeekClipBgRect.bottom - peekListGap);
                } else {// center
                    translateY = - (mPeekClipBgRect.centerY() - getHeight()/2);
                    if(getHeight()/2 + peekBgHeight/2f > slideListView.getTop() - mListMargin)
                        translateY = - (mPeekClipBgRect.bottom - peekListGap);
                }
                ValueAnimator listAnimX = createTranslateAnim(mTranslationY,translateY,200);
                // The new list is parked below its final spot before its first frame, matching the
                // animation's start value.
                mSlideSelectListView.setTranslationY(mSlideSelectListView.getHeight());
                isAnimating = true;
                AnimatorSet moveListAnimSet = new AnimatorSet();
                moveListAnimSet.setDuration(220);
                moveListAnimSet.playTogether(animSet, listAnimX);
                moveListAnimSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimating = false;
                    }
                });
                moveListAnimSet.start();
                return true;
            }
        });
    }

    /**
     * Adds a hidden, top-centred container for the pull view. A posted task lifts it by its own
     * height once layout has measured it, so it starts just above the top edge.
     */
    private FrameLayout createMarkReadLayout() {
        final FrameLayout markView = new FrameLayout(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.topMargin = 0;
        addView(markView, params);
        markView.setVisibility(View.INVISIBLE);
        markView.post(new Runnable() {
            @Override
            public void run() {
                markView.setTranslationY(-markView.getHeight());
            }
        });
        return markView;
    }

    /**
     * Acts only in state 3. It starts the peek exit, slides a fully shown list back down over 150
     * ms, stops the list frame loop and marks the touch as dismissed.
     */
    protected void finishPop() {
        if (state == 3) {
            dismissPeek();
            if (slideListView != null && slideListView.getTranslationY() == 0) {
                ObjectAnimator listAnimX =
                        ObjectAnimator.ofFloat(slideListView, View.TRANSLATION_Y, 0F, slideListView.getHeight());
                listAnimX.setDuration(150);
                listAnimX.start();
            }
            cancelFrame();

            mHasDismissed = true;

        }
    }

    /**
     * Refills the inherited runningAnimators with three animators sharing one path curve: capture
     * scale from 1 to mCaptureTargetScale, blur from startFraction to halfFraction, and colour
     * filter from 0 to shadowColor. Nothing is started here.
     */
    private void initAnim() {
        runningAnimators.clear();
        // captureScale anim
        PathInterpolator Interpolator = new PathInterpolator(0.01f, 0, 0.34f, 1f);
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, mCaptureTargetScale);
        scaleAnim.setInterpolator(Interpolator);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCaptureScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        runningAnimators.add(scaleAnim);

        ValueAnimator blurAnimator = createBlurAnim(startFraction,halfFraction,Interpolator,200);
        runningAnimators.add(blurAnimator);
        ValueAnimator colorFilterAnim = createColorFilterAnim(0, shadowColor, Interpolator, 200);
        runningAnimators.add(colorFilterAnim);
    }


    /**
     * Only for peek type 2 with a bound activity. It unregisters the lifecycle callback first, so
     * onActivityDestroyed cannot call back in, then finishes the activity with no transition and
     * drops the reference.
     */
    public void finishActivity() {
        if (currentConfig != null && currentConfig.peekType == 2) {
            if (activity != null) {
                unregisterLifecycle(activity);
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity = null;
            }
        }
    }


    /**
     * Drawing order gives the layering: the scaled host capture, then the blur over it, then
     * children and the per-state overlay. State 0 draws the confirm background and snapshot at the
     * confirm bounds; states 1, 3 and 4 draw the peek view by hand.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (state != -1) {
            if (captureDrawable != null) {
                canvas.save();
                canvas.scale(mCaptureScale, mCaptureScale, getWidth() / 2,
                        getHeight() / 2);
                captureDrawable.draw(canvas);
                canvas.restore();
            }
            if(blurDrawable != null){
                blurDrawable.draw(canvas);
            }

        }
        switch (state){
            case -1:
                super.dispatchDraw(canvas);
                break;
            case 0:
                super.dispatchDraw(canvas);
                canvas.save();
                if (snapshotDrawable != null) {
                    confirmDrawable.setBounds(confirmBounds);
                    confirmDrawable.setAlpha(255);
                    confirmDrawable.draw(canvas);
                    snapshotDrawable.setBounds(confirmBounds);
                    snapshotDrawable.setAlpha(255);
                    snapshotDrawable.draw(canvas);
                }
                canvas.restore();
                break;
            case 1:
            case 3:
            case 4:
                super.dispatchDraw(canvas);
                // Without a live peek view, only the children are drawn.
                if (peekView==null || peekView.get() == null)
                    break;
                // States 1 and 4 draw through an alpha layer so the peek fades in and out, while
                // state 3 uses a plain save at full opacity.
                if(state == 1 || state == 4){
                    canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(),
                            ((int) (mPeekViewAlpha * 255)), Canvas.ALL_SAVE_FLAG);
                }else{
                    canvas.save();
                }
                // The peek is placed at its screen location plus the drag offset, scaled about its
                // clip centre, then clipped to a rounded rect. The scale therefore shrinks it in
                // place rather than towards a corner.
                canvas.translate(mPeekViewLocation[0], mPeekViewLocation[1] + mTranslationY);
                float peekCenterScale = mPeekScale;
                canvas.scale(peekCenterScale, peekCenterScale,
                            mPeekClipRect.centerX(), mPeekClipRect.centerY());
                Path path = createClipPath(mPeekClipRect,mCornerRadius);
                canvas.clipPath(path);
                peekView.get().draw(canvas);
                canvas.restore();
                break;
            case 5:
                super.dispatchDraw(canvas);
                break;
        }
    }

    /**
     * The assignment runs after the base update, so it overrides whatever peekPressure the base
     * method leaves.
     */
    @Override
    public void getForceTouchState() {
        super.getForceTouchState();
        // set the peek event's initial pressure
        peekPressure = confirmPressure;
    }

    /**
     * Builds a rounded-rect path with equal x and y corner radii.
     */
    Path createClipPath(Rect rect, float corner){
        Path path = new Path();
        path.addRoundRect(rect.left,rect.top,rect.right, rect.bottom,corner, corner, Path.Direction.CCW);
        return path;
    }

    /**
     * Appends this layout's fields to the base dump, indented two more spaces under a header with
     * the identity hash.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print(" AppPeekAndPopLayout ");
        writer.print(Integer.toHexString(System.identityHashCode(this)));
        writer.println(" State:");
        String innerProfix = prefix + "  ";
        writer.print(innerProfix);
        writer.print(" mCaptureScale = ");
        writer.println(mCaptureScale);
        writer.print(innerProfix);
        writer.print(" mPeekViewAlpha = ");
        writer.println(mPeekViewAlpha);
        writer.print(innerProfix);
        writer.print(" mPeekViewScale = ");
        writer.println(mPeekScale);
        if(mPeekClipRect != null) {
            writer.print(innerProfix);
            writer.print(" mPeekClipRect = ");
            writer.println(mPeekClipRect.toShortString());
            writer.print(innerProfix);
            writer.print(" mPeekClipBgRect = ");
            writer.println(mPeekClipBgRect.toShortString());
        }
        if(anchorView != null) {
            writer.print(innerProfix);
            writer.print(" mChild.Visibility =  ");
            writer.println(anchorView.getVisibility());
        }
        if(mPeekViewLocation != null) {
            writer.print(innerProfix);
            writer.print(" mPeekViewLocation =  ");
            writer.println(mPeekViewLocation[0]  + " " + mPeekViewLocation[1]);
        }
        writer.print(innerProfix);
        writer.print(" mPeekTranslationY =  ");
        writer.println(mTranslationY);
    }

    /** Binds the activity that shows the peek content and routes its touch events to this layout.
     *
     * @param activity
     * @return true if the activity was bound
     */
    public boolean attachToActivity(Activity activity, PeekAndPopHelper.PeekAndPopConfig config) {
        // Binds only when a peek is under way for a type-2 config. Without touch interception the
        // activity is finished at once and binding fails.
        if(state != -1
                && currentConfig.peekType == 2
                && activity != null
                && config!=null){
            this.activity = activity;
            // The format is saved before prepareActivityWindow changes it, so
            // restoreActivityWindow can put it back.
            mSaveWindowFormat = activity.getWindow().getAttributes().format;
            if(!interceptTouch) {
                finishActivity();
                return false;
            }
            // Passing the config in replaces the peek view and clip rect that startPeek took from
            // the current config.
            prepareActivityWindow(this.activity);
            peekView = config.anchorView;
            mPeekClipRect = config.peekRect;
            Activity peekActivity = this.activity;
            if (peekActivity != null) {
                ViewGroup decorView = (ViewGroup) peekActivity.getWindow().getDecorView();
                // The peek activity's decor is made fully transparent while this layout paints the
                // peek. cancelPeek sets it back to 1.
                decorView.setAlpha(0f);
                // Wrapping happens only when the decor has exactly one child. An existing
                // DispatchLayout is reused rather than wrapped again, and originalOrientation is
                // saved only on this path.
                if (decorView.getChildCount() == 1) {
                    View first = decorView.getChildAt(0);
                    if (!(first instanceof DispatchLayout)) {
                        // wrap the content in a DispatchLayout so touches can be forwarded
                        decorView.removeView(first);
                        // The DispatchLayout takes the old content as its child, so cancelPeek can
                        // unwrap it by taking child 0 back out.
                        FrameLayout dispatchWrapper = new DispatchLayout(peekActivity);
                        dispatchWrapper.addView(first);
                        decorView.addView(dispatchWrapper);
                        first = dispatchWrapper;
                    }
                    DispatchLayout dispatchLayout = (DispatchLayout) first;
                    dispatchLayout.setTouchEventHandler(touchEventHandler);
                    originalOrientation = peekActivity.getRequestedOrientation();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Back ends the peek the same way as a detach; finishPop does nothing outside state 3.
     */
    @Override
    protected void onBackKey(KeyEvent event) {
        finishPop();
    }

    @Override
    protected void handleTouchCancel(MotionEvent event) {
        super.handleTouchCancel(event);
    }

    @Override
    protected void handleTouchDown(MotionEvent event) {
        super.handleTouchDown(event);
        // Both the move origin and the slope reference start at the down position.
        mLastY = mDownY = event.getY();
        hasMoved = false;
    }

    /**
     * Posts at most one frame callback. The flag is cleared when the callback runs or cancelFrame
     * removes it.
     */
    void scheduleFrame() {
        if (!mFrameCallbackPending) {
            mFrameCallbackPending = true;
            mChoreographer.postFrameCallback(mFrameCallback);
        }
    }

    /**
     * In state 0 the first move with enough pressure opens the peek. In state 3 moves map to the
     * drag offset: below -60 brings in the menu, 10 or more pulls the mark panel, and in between
     * scale follows pressure and a sharp rise pops.
     */
    @Override
    protected void handleTouchMove(MotionEvent event) {
        activePointerId = event.getPointerId(event.getActionIndex());
        mTouchY = event.getY();
        // Any move clears the released flag, so a later focus gain while still pressed can cancel
        // the peek.
        mHasDismissed = false;
        switch (state) {
            case 0:
                // curPressure and peekPressure come from the base class; getForceTouchState sets
                // peekPressure to confirmPressure.
                if (curPressure >= peekPressure) {
                    if (peekView == null || peekView.get()==null) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("can not peek!!!  mPeekView = ");
                        builder.append(peekView);
                        builder.append(" mPeekView.get() = ");
                        builder.append(peekView!=null ? peekView.get() : "null");
                        Log.e("AbsPeekAndPopLayout", builder.toString());
                        break;
                    }
                    PeekAndPopUtil.boostForAppStart();
                    initBlurDrawable();
                    animateEnterScale();
                    if(PeekAndPopUtil.setSmartTouchHidden(getContext(),true)){
                        mPendingRestore = false;
                    }

                    View peekView = this.peekView.get();
                    // Without a usable clip rect, the whole peek view is shown.
                    if (mPeekClipRect == null || mPeekClipRect.isEmpty()) {
                        mPeekClipRect = new Rect();
                        mPeekClipRect.set(0, 0, peekView.getWidth(), peekView.getHeight());
                    }
                    // With a menu, one list is created or reused and its adapter set; with none, a
                    // leftover list and helper are dropped, so a later drag cannot show a stale
                    // menu.
                    MenuBuilder menuBuilder = currentConfig.peekMenu;
                    if(menuBuilder != null){
                        mPeekMenuHelper = new PeekMenuHelper(getContext(),menuBuilder);
                        PeekMenuHelper.PeekMenuCallback mSubCallback = new PeekMenuHelper.PeekMenuCallback(){

                            @Override
                            public void onSubMenuOpen(PeekMenuHelper subMenuHelper) {
                                // Opening a submenu swaps the helper first, so later clicks in the
                                // new list are handled at the submenu level.
                                mPeekMenuHelper = subMenuHelper;
                                ListAdapter subAdapter = mPeekMenuHelper.getAdapter();
                                showMenuList(subAdapter);
                            }

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("package_name", packageName);
                                map.put("close_peek","click_menu");
                                reportUsageStats("force_touch_peek", map);
                            }

                            @Override
                            public void onMenuClose() {

                            }
                        };
                        mPeekMenuHelper.setPeekMenuCallback(mSubCallback);

                        ListAdapter adapter = mPeekMenuHelper.getAdapter();
                        if(slideListView == null)slideListView = createListView();
                        slideListView.setAdapter(adapter);

                        // Measuring with unspecified specs gives a height without layout.
                        // Multiplying by the item count parks the list well below the view; for
                        // example 150 × 5 puts it 750px down.
                        slideListView.measure(0,0);
                        slideListView.setTranslationY(slideListView.getMeasuredHeight() * adapter.getCount());
                    } else {
                        if(slideListView!=null){
                            removeView(slideListView);
                        }
                        slideListView = null;
                        mPeekMenuHelper = null;
                    }
                    View markView = currentConfig.pullRefreshView;
                    if (markView!= null) {
                        // The panel container is reused across peeks, and the config's pull view
                        // is added to it on each open.
                        if (mMarkReadLayout == null) {
                            mMarkReadLayout = createMarkReadLayout();
                        }
                        mMarkReadLayout.addView(markView);
                        mMarkCheckBox = (CheckBox) markView.findViewById(android.R.id.checkbox);
                        mMarkTextView = (TextView) markView.findViewById(android.R.id.text1);

                        // The check box art depends on whether the pull marks as read or as
                        // unread.
                        if (currentConfig.markToRead)
                            mMarkCheckBox.setButtonDrawable(R.drawable.peek_pull_to_mark_read);
                        else
                            mMarkCheckBox.setButtonDrawable(R.drawable.peek_pull_to_mark_unread);


                    } else {
                        if(mMarkReadLayout != null)removeView(mMarkReadLayout);
                        mMarkReadLayout = null;
                    }
                    // startPeek hid the peek view. Types other than 2 show it again so its draw
                    // pass runs and invalidateOnPreDraw fires; type 2 keeps it hidden.
                    int peekType = currentConfig.peekType;
                    if (peekType != 2
                            && this.peekView.get() != null) {
                        peekView.setVisibility(View.VISIBLE);
                    }

                    // Removing before adding keeps a single pre-draw listener even if an earlier
                    // peek left one attached.
                    peekView.getViewTreeObserver().removeOnPreDrawListener(invalidateOnPreDraw);
                    peekView.getViewTreeObserver().addOnPreDrawListener(invalidateOnPreDraw);

                    // Lifecycle events are watched on the host activity, or on the peek activity
                    // for type 2, which is also locked to portrait during the peek.
                    Activity context = (Activity) getContext();
                    if (peekType == 2 && activity!=null) {
                        if (activity != null) {
                            activity.setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        context = activity;
                    }

                    registerLifecycle(context);

                    // The screen location is taken once here; later draws and the background rect
                    // use this value even if the view moves.
                    peekView.getLocationOnScreen(mPeekViewLocation);

                    mPeekClipBgRect = new Rect(mPeekClipRect);
                    mPeekClipBgRect.offset(mPeekViewLocation[0], mPeekViewLocation[1]);
                    if(currentConfig.enabled){
                        addPeekArrow(mPeekClipBgRect.top);
                    }
                    createClipPath(mPeekClipRect, 50);
                    // Scale follows pressure linearly: with min 0.911, max 0.944 and pressure 0.5,
                    // the scale is 0.911 + 0.5 × 0.033 ≈ 0.928.
                    mMinScale = (getWidth() - (mHorizontalInset * 2)) * 1.0f / getWidth() * 1.0f;
                    mMaxScale = (getWidth() - (mVerticalInset * 2)) * 1.0f / getWidth() * 1.0f;
                    mPeekScale = (curPressure * (mMaxScale - mMinScale)) + mMinScale;
                    // State 1 switches dispatchDraw to the hand-drawn peek with alpha, and
                    // touchEventHandler starts reporting ready.
                    state = 1;
                    setStatusBarTranslucent(true);

                    TimeInterpolator ani = new PathInterpolator(0, 0.16f, 0, 1);
                    int duration = 210;
                    AnimatorSet animSet = createPeekViewAnim(true, ani, duration);
                    isAnimating = true;
                    // After the 210 ms enter animation, types other than 2 move to state 3, and
                    // the blur is frozen as static until a dismiss animation releases it.
                    animSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (currentConfig.peekType != 2) {
                                state = 3;
                            }
                            isAnimating = false;
                            if(blurDrawable!=null)
                                blurDrawable.setStatic(true);
                        }
                    });
                    animSet.start();
                    if (isHapticFeedbackEnabled()) {
                        performHapticFeedback(feedbackTypeA);
                    }
                    // The drag starts from here, so the offset is measured from the point where
                    // the peek opened.
                    mDownY = event.getY();
                    mTranslationY = 0;
                    mScaleAnim = true;
                }
                break;
            case 3:
                // Drag handling needs a live peek view; otherwise only the slop bookkeeping below
                // runs.
                if(peekView == null || peekView.get() == null)break;

                float distY = mTouchY - mDownY;

                // With neither a menu nor a pull panel the peek stays put. Otherwise the step is
                // added and upward travel is clamped; for example -800 plus -100 becomes -840 when
                // the limit is 840px.
                if(slideListView==null&&currentConfig.pullRefreshView==null)
                    mTranslationY = 0;
                else {
                    mTranslationY += distY;
                    if (mTranslationY + mMaxPullDistance < 0) {
                        mTranslationY = -mMaxPullDistance;
                    }
                    updatePeekArrow(mTranslationY);
                }
                // Past 60 px up, the peek scale drops once to mMinScale over 100 ms, and the list
                // is shown and driven by the frame loop towards getTargetPosition.
                if (mTranslationY < -60f) {
                    // dragged up: shrink the peek view and bring in the menu list
                    if(mScaleAnim){
                        ValueAnimator scale = ValueAnimator.ofFloat(mPeekScale,mMinScale);
                        scale.setDuration(100);
                        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                mPeekScale = (float) animation.getAnimatedValue();
                                invalidate();
                            }
                        });
                        mScaleAnim = false;
                        scale.start();
                    }
                    // Not moving down relative to mLastY counts as moving up, which keeps the list
                    // sliding in.
                    if (mTouchY <= mLastY) {
                        mScrollingDown = true;
                    } else {
                        mScrollingDown = false;
                    }
                    if(slideListView!=null) {

                        if(slideListView.getVisibility() == INVISIBLE)
                                slideListView.setVisibility(VISIBLE);
                        scheduleFrame();
                    }

                } else if(mTranslationY >=10){
                    // dragged down: shrink the peek view and pull the mark-read panel
                    if(mScaleAnim){
                        // Dragging down past 10 px also drops the scale once to mMinScale.
                        ValueAnimator scale = ValueAnimator.ofFloat(mPeekScale,mMinScale);
                        scale.setDuration(100);
                        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                mPeekScale = (float) animation.getAnimatedValue();
                                invalidate();
                            }
                        });
                        mScaleAnim = false;
                        scale.start();
                    }

                    // A downward move after an upward one reverses the flag and runs the frame
                    // loop once more, so a list shown earlier slides back out.
                    if(mTouchY > mLastY && mScrollingDown) {
                        mScrollingDown = false;
                        scheduleFrame();
                    }
                    if(mMarkReadLayout!=null) {
                        if(mMarkReadLayout.getVisibility() == INVISIBLE)
                            mMarkReadLayout.setVisibility(VISIBLE);
                        // The first 10 px of pull only start the mode, so the panel distance
                        // starts at 0.
                        updateMarkReadPanel(mTranslationY - 10);
                    }
                 } else {
                    // near the start position: the peek view scale follows the pressure
                    float preScale = mPeekScale;
                    // Between -60 and 10 the scale tracks pressure again. The arrow is shifted by
                    // the scale growth times the background top, so it stays ahead of the enlarged
                    // peek.
                    float centerScale = (curPressure * (mMaxScale - mMinScale)) + mMinScale;
                    mPeekScale = centerScale;
                    if (mPeekArrowView != null) {
                        updatePeekArrow(mTranslationY - (centerScale - mMinScale) * mPeekClipBgRect.top);
                    }
                    // Coming back from a scaled-down drag, the scale is animated once from the old
                    // value to the pressure value instead of jumping.
                    if(!mScaleAnim){
                        ValueAnimator scale = ValueAnimator.ofFloat(preScale,mPeekScale);
                        scale.setDuration(100);
                        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override public void onAnimationUpdate(ValueAnimator animation) {
                                mPeekScale = (float) animation.getAnimatedValue();
                                postInvalidate();
                            }
                        });
                        mScaleAnim = true;
                        scale.start();
                    }
                    // A pop needs a previous reading of exactly 1, or a previous reading above
                    // 0.05 followed by a rise of more than 0.04; for example 0.50 then 0.56 pops.
                    if(!currentConfig.disablePop && mLastProgress == 1f){
                        performPop();
                    }else if (!currentConfig.disablePop && mLastProgress > 0.05 && curPressure > mLastProgress + 0.04) {
                        performPop();
                    }

                    if(mMarkReadLayout!=null)updateMarkReadPanel(0);
                }
                // After a pop condition the history resets to 0. From below 0.05 with pressure
                // above 0.96 it only creeps up by 0.01 per move; otherwise it takes the current
                // pressure.
                if (!currentConfig.disablePop && (mLastProgress == 1f
                        || (mLastProgress > 0.05 && curPressure > mLastProgress + 0.04))) {
                    mLastProgress = 0;
                } else if (mLastProgress < 0.05 && curPressure > 0.96){
                    mLastProgress += 0.01f;
                } else {
                    mLastProgress = curPressure;
                }
                postInvalidate();
                break;
        }
        // mLastY advances only in steps of at least touchSlop, so small jitter neither flips the
        // direction nor counts as movement.
        if(Math.abs(mTouchY - mLastY)>=touchSlop) {
            mLastY = mTouchY;
            hasMoved = true;
        }
        // The move origin always advances, so each move adds only its own delta to mTranslationY.
        mDownY = mTouchY;
    }

    /**
     * Removes any queued frame callback and clears the flag, so the next scheduleFrame can post
     * again.
     */
    void cancelFrame(){
        mChoreographer.removeFrameCallback(mFrameCallback);
        mFrameCallbackPending = false;
    }

    /** Moves the menu list one step towards its target; returns true while another frame is needed. */
    private boolean stepListTranslation() {
        // The queued callback has just run, so the flag is cleared before deciding on a
        // reschedule.
        mFrameCallbackPending = false;
        if(slideListView==null) {
            cancelFrame();
            return false;
        }
        int stepSize = 40;
        float targetTranslationY = getTargetPosition();
        // Sliding in moves 40px per frame up to the target and then keeps returning true, so the
        // loop keeps tracking the target as the drag changes it. For example 600 with target 300
        // steps 560, 520 … 320, then snaps to 300.
        if (mScrollingDown) {
            if(slideListView.getTranslationY() - stepSize > targetTranslationY){
                  slideListView.setTranslationY(slideListView.getTranslationY() - stepSize);
                  return true;
              }else {
                  if(slideListView.getTranslationY() != targetTranslationY)
                      slideListView.setTranslationY (targetTranslationY);
                  return true;
             }
        } else {

             // Sliding out moves 40px per frame down, never above the slide-in target. Within one
             // step of the full height, it parks the list at its height and stops the loop.
             if (slideListView.getTranslationY() + stepSize < targetTranslationY) {
                 float moveGap = (Math.max(slideListView.getHeight() - targetOffset + mListMargin, slideListView.getTranslationY() + stepSize));
                 slideListView.setTranslationY (moveGap);
                 return true;
             } else {
                 slideListView.setTranslationY (slideListView.getHeight());
                 return false;
             }

        }
    }

    /**
     * targetOffset is the height left below the drawn peek bottom, whose scale about the centre
     * raises the bottom by height × (1 - scale) / 2. Example: bottom 1200, offset -300, height 800
     * and scale 0.9 give a drawn bottom of 860, so 2000 - 860 = 1140.
     */
    private float getTargetPosition() {


        float viewHeight = getHeight();
        targetOffset = viewHeight - (mPeekClipBgRect.bottom + mTranslationY-mPeekClipBgRect.height() * (1.0f - mPeekScale) * 0.5f);
        // Sliding in, the list is offset so its top sits mListMargin below the drawn peek bottom,
        // floored at 0; for example 800 - 600 + 40 = 240. Sliding out, the target is the list
        // height, fully hidden.
        return   mScrollingDown? Math.max(slideListView.getHeight() - targetOffset + mListMargin,0): slideListView.getHeight();
    }

    /**
     * Hands the peek view to the listener, reports the pop and gives haptic feedback. The peek is
     * cleared at once, while the activity window is restored 100 ms later.
     */
    private void performPop(){

        if (currentListener != null && peekView!=null) {
            currentListener.onPeekRequested(peekView.get());
            HashMap<String, String> map = new HashMap<>();
            map.put("package_name", packageName);
            map.put("close_peek","enter_pop");
            reportUsageStats("force_touch_peek", map);
        }
        if (isHapticFeedbackEnabled()) {
            performHapticFeedback(feedbackTypeB);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    restoreActivityWindow(activity);
                }
            }
        },100);
        cancelPeek();
    }



    /**
     * The panel bottom follows the pull distance; for example a 150px panel at distance 100 sits
     * at -50. Reaching mCheckThreshold checks the box and shows the done text.
     */
    private void updateMarkReadPanel(float distance) {
        float panelTranslationY = distance - mMarkReadLayout.getHeight();
        mMarkReadLayout.setTranslationY(panelTranslationY);

        if (distance >= mCheckThreshold) {
            mMarkCheckBox.setChecked(true);
            if (currentConfig.markToRead)
                mMarkTextView.setText(com.meizu.forcetouch.R.string.has_mark_read);
            else
                mMarkTextView.setText(com.meizu.forcetouch.R.string.has_mark_unread);
        } else {
            mMarkCheckBox.setChecked(false);
            if (currentConfig.markToRead)
                mMarkTextView.setText(com.meizu.forcetouch.R.string.pull_to_mark_read);
            else
                mMarkTextView.setText(com.meizu.forcetouch.R.string.pull_to_mark_unread);
        }
        // Once the panel is lifted entirely above the top edge it is hidden again.
        if (mMarkReadLayout.getTranslationY() <= -mMarkReadLayout.getHeight()) {
            mMarkReadLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Undoes prepareActivityWindow by restoring the translucency and the saved pixel format.
     */
    private void restoreActivityWindow(Activity activity) {
        PeekAndPopUtil.restoreFromTranslucent(activity);
        activity.getWindow().setFormat(mSaveWindowFormat);
    }

    private void prepareActivityWindow(Activity activity){
        PeekAndPopUtil.makeTranslucent(activity);

        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }


    /**
     * For peek type 1, the host window regaining focus in state 3 before a release means the peek
     * was interrupted, so a posted task cancels the listener and clears the peek.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && currentConfig != null && currentConfig.peekType == 1) {
            if (state == 3 && !mHasDismissed) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentListener != null) {
                            currentListener.cancel();
                        }
                        cancelPeek();
                    }
                });
            }
        }
    }
    /**
     * While an animation runs, every event except up and cancel is consumed without handling. A
     * handled event also cancels a pending delayed dismiss.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if(isAnimating){
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
                default : return true;
            }
        }
        removeCallbacks(dismissRunnable);
        return super.onTouchEvent(event);
    }

    @Override
    protected void handleTouchUp(MotionEvent event) {
        // A release clears the pressure history and marks the touch as dismissed for the focus and
        // detach checks.
        mLastProgress = 0;
        mHasDismissed = true;
        switch (state) {
            case 0:
                // the finger was lifted before the peek started: cancel and restore the activity window
                if (currentListener != null)
                    currentListener.cancel();
                // The window is restored only when an activity was bound, that is, for type 2.
                if(activity!=null)
                    restoreActivityWindow(activity);
                cancelPeek();
                break;
            case 3:
                // A release in list mode while the list is coming in settles the peek at the same
                // placement showMenuList uses. If it is already there and the finger never passed
                // touchSlop, the peek closes; otherwise it stays open with the menu.
                if (mTranslationY < -60f){
                    if(mScrollingDown && slideListView!=null) {
                        float peekListGap = getHeight() - slideListView.getHeight() - mListMargin;
                        float peekBgHeight = mPeekClipBgRect.height();
                        float translateY;


                        if (peekBgHeight > peekListGap / 2f) {// align to the bottom
                            translateY = -(mPeekClipBgRect.bottom - peekListGap);
                        } else {// center
                            translateY = -(mPeekClipBgRect.centerY() - getHeight() / 2);
                            if (getHeight() / 2 + peekBgHeight / 2f > slideListView.getTop() - mListMargin)
                                translateY = -(mPeekClipBgRect.bottom - peekListGap);
                        }
                        if (mTranslationY != translateY) {
                            int duration = 288;
                            ValueAnimator listAnimX = createTranslateAnim(mTranslationY, translateY, duration);
                            listAnimX.start();
                            return;
                        }
                        if(!hasMoved)
                            finishPop();
                        return;
                    }
                }else if(mTranslationY >=10 && mMarkReadLayout!=null){
                    int duration;
                    if(mMarkCheckBox.isChecked()){

                        // Confirming moves the offset to the height minus the background top, so
                        // the peek's top lands at the bottom edge, while the panel moves to the
                        // vertical centre.
                        float markReadCenterY = getHeight() - mPeekClipBgRect.top;
                        duration = 240;
                        ValueAnimator markViewAnimY = createTranslateAnim(mTranslationY, markReadCenterY, duration);

                        float targetY = getHeight() / 2 - (mMarkReadLayout.getHeight()/2);
                        ObjectAnimator markLayoutAnimY = ObjectAnimator.ofFloat(mMarkReadLayout, View.TRANSLATION_Y, targetY);
                        markLayoutAnimY.setDuration(duration);
                        // State 4 is set before the animations, so dispatchDraw fades through the
                        // alpha layer and drags no longer apply.
                        state = 4;

                        AnimatorSet dismissAnimSet = createDismissAnim(1.0f);
                        // The dismiss and the panel fade start 150 ms after the slide ends, so the
                        // centred panel stays visible briefly before the cleanup in the dismiss
                        // listener.
                        dismissAnimSet.setStartDelay(150);
                        dismissAnimSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (currentListener != null) {
                                    currentListener.cancel();
                                }
                                if (activity != null) {
                                    restoreActivityWindow(activity);
                                }
                                cancelPeek();
                            }
                        });
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(mMarkReadLayout, View.ALPHA, 1.0f, 0.0f);
                        alpha.setStartDelay(150);
                        alpha.setDuration(100);

                        isAnimating = true;
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.playTogether(markViewAnimY, markLayoutAnimY);
                        animSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dismissAnimSet.start();
                                alpha.start();
                            }
                        });
                        animSet.start();
                        // The listener is told of the confirmation as soon as the release is
                        // handled, not after the animations.
                        if (currentListener != null) {
                            currentListener.onPeekConfirmed();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("package_name", packageName);
                        map.put("close_peek","pull_mark");
                        reportUsageStats("force_touch_peek", map);
                        return;
                    }
                    // Below the threshold the peek and the panel return over 200 ms, then the
                    // normal exit runs.
                    duration = 200;
                    final ValueAnimator listAnimX = createTranslateAnim(mTranslationY, 0, duration);

                    final float targetY = -(mMarkReadLayout.getHeight());
                    final ObjectAnimator markLayoutAnimY = ObjectAnimator.ofFloat(mMarkReadLayout, View.TRANSLATION_Y, targetY);
                    markLayoutAnimY.setDuration(duration);
                    isAnimating = true;
                    AnimatorSet moveListAnimSet = new AnimatorSet();
                    moveListAnimSet.playTogether(listAnimX, markLayoutAnimY);
                    moveListAnimSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dismissPeek();
                        }
                    });
                    moveListAnimSet.start();
                    return;
                }
                // Any other release in state 3, including a list-mode release without the list
                // coming in, takes the normal exit.
                dismissPeek();
                break;
            case 1:
                // A release in state 1 dismisses only after 260 ms; onTouchEvent removes this
                // runnable if another event arrives first.
                postDelayed(dismissRunnable, 260);
                break;
        }

    }
    /**
     * Exits the peek: it hides the arrow, returns any drag offset to 0 over 150 ms, then shrinks
     * the peek into the confirm bounds while the dismiss fraction runs. The dismiss end cancels
     * the listener, restores the window and calls cancelPeek.
     */
    private void dismissPeek() {
        if (mPeekArrowView != null) {
            mPeekArrowView.setVisibility(INVISIBLE);
        }
        int duration = 249;
        // The shrink animation takes its full rect now, before the offset animation runs.
        AnimatorSet childViewAnimSet = createPeekViewAnim(false,new PathInterpolator(0.11f,0,0.12f,1f), duration);
        state = 4;
        AnimatorSet dismissAni = createDismissAnim(1.0f);
        dismissAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentListener != null) {
                    currentListener.cancel();
                }
                if (activity != null) {
                    restoreActivityWindow(activity);
                }
                cancelPeek();
            }
        });
        isAnimating = true;
        if(mTranslationY!=0){
            ValueAnimator listAnimX = createTranslateAnim(mTranslationY,0,150);
            listAnimX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    childViewAnimSet.start();
                    dismissAni.start();
                }
            });
            listAnimX.start();
        }else{
            childViewAnimSet.start();
            dismissAni.start();
        }
        // The exit is reported each time this runs, including when it is reached from finishPop or
        // an unchecked pull.
        HashMap<String, String> map = new HashMap<>();
        map.put("package_name", packageName);
        map.put("close_peek","exit_peek");
        reportUsageStats("force_touch_peek", map);
    }

    /**
     * Cleans up in two phases. Immediately, it drops the snapshot, list, panel and arrow, undoes
     * the touch hiding, stops intercepting and stops the frame loop. A posted task then unwinds
     * the activity and window state and sets state -1.
     */
    @Override
    protected void cancelPeek() {
        super.cancelPeek();

        if (snapshotDrawable != null) {
            snapshotDrawable.getBitmap().recycle();
            snapshotDrawable = null;
        }
        runningAnimators.clear();
        // Removing these views here means the next peek creates them afresh.
        if(slideListView!=null) {
            removeView(slideListView);
            slideListView = null;
        }
        if(mMarkReadLayout!=null) {
            removeView(mMarkReadLayout);
            mMarkReadLayout = null;
        }
        if(mPeekArrowView!=null){
            removeView(mPeekArrowView);
            mPeekArrowView = null;
        }
        // Undoes the hiding only if this peek turned it on.
        if(!mPendingRestore)
            PeekAndPopUtil.setSmartTouchHidden(getContext(),false);
        interceptTouch = false;

        PeekAndPopUtil.unbindSmartTouch(getContext());

        // The posted task runs after the current message. State stays non-idle until then, so
        // startPeek refuses a new peek in the meantime.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (peekView != null && peekView.get() != null) {
                    // The peek view is made visible again unless the state is 3 at this point, and
                    // its pre-draw listener is always detached.
                    if (state != 3) {
                        peekView.get().setVisibility(View.VISIBLE);
                    }
                    peekView.get().getViewTreeObserver().removeOnPreDrawListener(invalidateOnPreDraw);
                }
                if (currentConfig != null) {
                    int peekType = currentConfig.peekType;
                    // The callback is unregistered from the same activity registerLifecycle chose:
                    // the host for type 1 or when no activity is bound, otherwise the peek
                    // activity.
                    if (peekType == 1 || activity == null) {
                        unregisterLifecycle((Activity) getContext());
                    } else {
                        unregisterLifecycle(activity);
                    }

                    // The peek activity's decor is made opaque and its orientation restored. The
                    // content is moved back out of the DispatchLayout, which also loses the touch
                    // handler, and the activity reference is dropped.
                    if(activity != null && peekType == 2){
                                // undo attachToActivity: unwrap the content from the DispatchLayout
                                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                                decorView.setAlpha(1f);
                                activity.setRequestedOrientation(originalOrientation);
                                if (decorView.getChildCount() > 0) {
                                    View first = decorView.getChildAt(0);
                                    if (first instanceof DispatchLayout) {
                                        DispatchLayout viewGroup = (DispatchLayout) first;
                                        viewGroup.setTouchEventHandler(null);
                                        View contentFrameLayout = viewGroup.getChildAt(0);
                                        viewGroup.removeView(contentFrameLayout);
                                        decorView.removeView(viewGroup);
                                        decorView.addView(contentFrameLayout);
                                    }
                                }
                                activity = null;
                                lifeCallBacks = null;
                    }


                    // The current config is reset once its settings are no longer needed by this
                    // cleanup.
                    currentConfig.reset();
                }
                setStatusBarTranslucent(false);
                // Dropping the blur and recycling the capture stop dispatchDraw from painting them
                // when the layout returns to the idle state.
                blurDrawable = null;
                anchorView.setVisibility(VISIBLE);
                if (captureDrawable != null) {
                    captureDrawable.getBitmap().recycle();
                    captureDrawable = null;
                }
                mCaptureScale = 1f;
                postInvalidate();
                ((Activity) getContext()).setRequestedOrientation(savedRequestedOrientation);
                state = -1;
            }
        },0);
        cancelFrame();
        isAnimating = false;
        hasMoved = false;
        mHasDismissed = false;
        setBackgroundColor(0);
        invalidate();
    }
    /**
     * Start the peek view
     */
    @Override
    public boolean startPeek(PeekAndPopHelper.PeekAndPopConfig config) {
        // A peek starts only when peek and pop is enabled, the configuration has not changed, the
        // window is not moved, and the activity is neither in multi-window mode nor in landscape.
        if(enablePeekAndPop
                && config != null
                && !configChanged
                && !PeekAndPopUtil.isWindowMoved(getContext())
                && !PeekAndPopUtil.isInMultiWindow((Activity) getContext())
                && !PeekAndPopUtil.isLandscape(getContext())
                ) {
            // A different config must already have a registered listener; it then becomes current,
            // and its listener is used for this peek.
            if(config != currentConfig){
                if(!configListeners.containsKey(config)){
                    Log.i("AbsPeekAndPopLayout", "该config 不能被找到，请传入一个之前已经创建过的config");
                    return false;
                }else{
                    currentConfig = config;
                }
            }
            currentListener = configListeners.get(currentConfig);
            Rect mConfirmRect = config.confirmRect;
            Bitmap mConfirmBitmap = config.peekBitmap;
            // A missing bitmap, an empty confirm rect, or a peek already in progress fails without
            // intercepting touches.
            if (mConfirmBitmap == null || mConfirmRect == null || mConfirmRect.isEmpty() || state != -1) {
                Log.i("AbsPeekAndPopLayout", "mConfirmDrawable 或者 mConfirmRect 为空！！ mConfirmDrawable = "
                        + snapshotDrawable + " mConfirmRect = " + confirmBounds);
                interceptTouch = false;
                return false;
            }
            // State 0 makes dispatchDraw paint the confirm background and snapshot at
            // confirmBounds, above the children.
            state = 0;
            // The first child is the host content that is captured and hidden during the peek.
            anchorView = getChildAt(0);
            snapshotDrawable = new BitmapDrawable(getResources(),mConfirmBitmap);
            confirmBounds = mConfirmRect;
            confirmViewLocation[0] = mConfirmRect.left;
            confirmViewLocation[1] = mConfirmRect.top;
            confirmWidth = mConfirmRect.width();
            confirmHeight = confirmBounds.height();
            // initAnim must run after state and bounds are set, and runningAnimators starts from
            // these fresh animators.
            initAnim();
            // The pressure at the start is kept as the base level for the inherited pressure
            // handling.
            basePressure = curPressure;
            interceptTouch = true;


            peekView = currentConfig.anchorView;
            if (peekView != null && peekView.get() != null) {
                peekView.get().setVisibility(View.INVISIBLE);
            } else {
                // the anchor view may not be ready yet, try again later
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        peekView = currentConfig.anchorView;
                        if (peekView != null && peekView.get() != null)
                            peekView.get().setVisibility(View.INVISIBLE);
                    }
                });
            }
            // The clip comes from the config here. handleTouchMove falls back to the whole peek
            // view if it is null or empty.
            mPeekClipRect = currentConfig.peekRect;
            // Any capture left from an earlier peek is recycled before being replaced.
            if(captureDrawable!=null)captureDrawable.getBitmap().recycle();
            // The capture is taken while the anchor is still visible, and the anchor is hidden
            // right after.
            captureDrawable = new BitmapDrawable(getResources(),captureViewBitmap(anchorView));
            mCaptureScale = 1f;
            captureDrawable.setBounds(0,0,getWidth(),getHeight());

            anchorView.setVisibility(View.INVISIBLE);
            // A config background resource id of -1 selects the default confirm background.
            if (currentConfig.confirmBgResId != -1) {
                confirmDrawable = getResources().getDrawable(currentConfig.confirmBgResId);
            } else {
                confirmDrawable = getResources().getDrawable(R.drawable.confirm_bg);
            }
            // The host's requested orientation is saved here; cancelPeek restores it.
            savedRequestedOrientation = ((Activity) getContext()).getRequestedOrientation();
            ViewParent parent = getParent();
            // When the parent's colour background is fully transparent, this layout gets an opaque
            // light fill; cancelPeek sets the background back to 0.
            if(parent instanceof View && ((View)parent).getBackground() instanceof ColorDrawable) {
                ColorDrawable temp = (ColorDrawable)((View)parent).getBackground();
                if(temp.getColor() == 0){
                    this.setBackgroundColor(0xfffafafa);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Registers on the activity's Application, replacing any callback already held.
     */
    private void registerLifecycle(Activity context) {
        if (context == null)
            return;
        if (lifeCallBacks != null) {
            unregisterLifecycle(context);
        }
        lifeCallBacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // While the peek is in state 3, the touch hiding is turned back on when the
                // watched activity resumes, and off and unbound when it pauses.
                if (state == 3) {
                    PeekAndPopUtil.setSmartTouchHidden(getContext(),true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (state == 3) {
                    PeekAndPopUtil.setSmartTouchHidden(getContext(),false);
                    PeekAndPopUtil.unbindSmartTouch(getContext());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            // Fragment state is dropped from the saved bundle only for type 1 peeks.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // do not save fragment state while peeking in a window
                if (outState != null && outState.containsKey("android:fragments")) {
                    if (currentConfig != null && currentConfig.peekType == 1)
                        outState.remove("android:fragments");
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // finishActivity acts only for type 2 with a bound activity, so for other types
                // this does nothing.
                finishActivity();
            }
        };
        context.getApplication().registerActivityLifecycleCallbacks(lifeCallBacks);
    }

    private void unregisterLifecycle(Activity context) {
        // Unregisters the held callback, if any, and forgets it, so registerLifecycle starts
        // clean.
        if (context == null || lifeCallBacks == null) return;
        context.getApplication().unregisterActivityLifecycleCallbacks(lifeCallBacks);
        lifeCallBacks = null;
    }
}
