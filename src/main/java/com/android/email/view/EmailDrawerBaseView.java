package com.android.email.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The state and the drawer bookkeeping of the mail screen's drawer layout: which children are
 * drawers, how far each is open, its lock modes and its listeners, and the drag callbacks that
 * move a drawer. {@link EmailDrawerView} lays the children out, draws and handles the touches.
 */
public abstract class EmailDrawerBaseView extends ViewGroup {
    /** Set when the drawer was closed on purpose, so a restored state does not open it again. */
    static boolean drawerClosed;

    protected boolean isLargeScreen;
    protected int drawerMinWidth;
    protected float drawerElevation;
    protected final boolean useElevationCompat = true;
    protected ViewDragCallback leftCallback;
    protected ViewDragCallback rightCallback;
    protected ViewDragHelper leftDragHelper;
    protected ViewDragHelper rightDragHelper;
    protected List<View> pendingChildren;
    protected List<DrawerListener> drawerListeners;
    protected int drawerState = DrawerLayout.STATE_IDLE;
    protected float drawerOffset;
    protected boolean firstLayout = true;
    protected boolean inLayout;
    protected int lockModeLeft = DrawerLayout.LOCK_MODE_UNDEFINED;
    protected int lockModeRight = DrawerLayout.LOCK_MODE_UNDEFINED;
    protected int lockModeStart = DrawerLayout.LOCK_MODE_UNDEFINED;
    protected int lockModeEnd = DrawerLayout.LOCK_MODE_UNDEFINED;
    protected COUIToolbar toolbar;
    protected View dividerLine;
    protected Matrix inverseMatrix;
    protected Drawable leftShadow;
    protected Drawable rightShadow;
    protected float scrimOpacity;
    protected int scrimColor = 0x99000000;
    protected final Paint scrimPaint = new Paint();
    protected boolean disallowIntercept;
    protected float initialX;
    protected float initialY;
    protected boolean skipAccessibilityDelegate;
    protected final AccessibilityDelegateCompat accessibilityDelegate =
            new AccessibilityDelegateCompat();
    protected CharSequence leftTitle;
    protected CharSequence rightTitle;

    public EmailDrawerBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public abstract void openDrawer(@NonNull View drawerView, boolean animate);

    public abstract void closeDrawer(@NonNull View drawerView, boolean animate);

    abstract void closeDrawers(boolean peekingOnly);

    abstract void updateDrawerState(int activeState, View activeDrawer);

    public abstract void setDrawerLockMode(int lockMode, int edgeGravity);

    public abstract int getDrawerLockMode(int edgeGravity);

    abstract void onDrawerFullyClosed(View drawerView);

    // ---------------------------------------------------------------------------------------
    // Layout params and saved state

    /** A child's gravity (a drawer has LEFT, RIGHT, START or END) and how far it is open. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        /** From 0 (closed) to 1 (fully open). */
        float onScreen;
        boolean isPeeking;
        /** Bit 1 opened, bit 2 opening, bit 4 closing. */
        int openState;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            final android.content.res.TypedArray a = c.obtainStyledAttributes(attrs,
                    new int[] {android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                gravity = ((LayoutParams) source).gravity;
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    // ---------------------------------------------------------------------------------------
    // Drawers

    static boolean isOpaque(View v) {
        final Drawable background = v.getBackground();
        return background != null && background.getOpacity() == android.graphics.PixelFormat.OPAQUE;
    }

    int getDrawerGravity(View drawerView) {
        final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this));
    }

    boolean isDrawerAtGravity(View drawerView, int checkFor) {
        return (getDrawerGravity(drawerView) & checkFor) == checkFor;
    }

    boolean isContentView(View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

    boolean isDrawerView(View child) {
        final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        final int absGravity = GravityCompat.getAbsoluteGravity(gravity,
                ViewCompat.getLayoutDirection(child));
        return (absGravity & Gravity.LEFT) != 0 || (absGravity & Gravity.RIGHT) != 0;
    }

    static String gravityToString(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }

    View findDrawerWithGravity(int gravity) {
        final int absHorizGravity = GravityCompat.getAbsoluteGravity(gravity,
                ViewCompat.getLayoutDirection(this)) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawerView(child)
                    && (getDrawerGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK)
                    == absHorizGravity) {
                return child;
            }
        }
        return null;
    }

    /** The drawer that is fully open, or null. */
    View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawerView(child) && (((LayoutParams) child.getLayoutParams()).openState & 1)
                    == 1) {
                return child;
            }
        }
        return null;
    }

    /** The drawer that is at least partly on screen, or null. */
    View findActiveDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawerView(child) && ((LayoutParams) child.getLayoutParams()).onScreen > 0f) {
                return child;
            }
        }
        return null;
    }

    /** The drawer's lock mode (DrawerLayout.LOCK_MODE_*), read from its edge gravity. */
    int getDrawerOpenState(View drawerView) {
        return getDrawerLockMode(getDrawerGravity(drawerView) & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    float getDrawerViewOffset(View drawerView) {
        return ((LayoutParams) drawerView.getLayoutParams()).onScreen;
    }

    /** Moves the drawer to the offset (0 closed, 1 open), shifting it horizontally. */
    void moveDrawerToOffset(View drawerView, float slideOffset) {
        final float oldOffset = getDrawerViewOffset(drawerView);
        final int width = drawerView.getWidth();
        final int oldPos = (int) (width * oldOffset);
        final int newPos = (int) (width * slideOffset);
        final int dx = newPos - oldPos;
        drawerView.offsetLeftAndRight(isDrawerAtGravity(drawerView, Gravity.LEFT) ? dx : -dx);
        setDrawerViewOffset(drawerView, slideOffset);
    }

    void setDrawerViewOffset(View drawerView, float slideOffset) {
        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        if (slideOffset == lp.onScreen) {
            return;
        }
        lp.onScreen = slideOffset;
        drawerOffset = slideOffset;
        dispatchDrawerSlide(drawerView, slideOffset);
        if (isLargeScreen) {
            requestLayout();
        }
    }

    void dispatchDrawerSlide(View drawerView, float slideOffset) {
        if (drawerListeners != null) {
            for (int i = drawerListeners.size() - 1; i >= 0; i--) {
                drawerListeners.get(i).onDrawerSlide(drawerView, slideOffset);
            }
        }
    }

    void onDrawerFullyOpened(View drawerView) {
        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        if ((lp.openState & 1) == 0) {
            lp.openState = 1;
            if (drawerListeners != null) {
                for (int i = drawerListeners.size() - 1; i >= 0; i--) {
                    drawerListeners.get(i).onDrawerOpened(drawerView);
                }
            }
            updateChildrenImportantForAccessibility(drawerView, true);
            updateChildAccessibility(drawerView);
            if (hasWindowFocus()) {
                sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            }
        }
    }

    void updateChildrenImportantForAccessibility(View drawerView, boolean isDrawerOpen) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (!isDrawerOpen && !isDrawerView(child) || isDrawerOpen && child == drawerView) {
                ViewCompat.setImportantForAccessibility(child,
                        ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                ViewCompat.setImportantForAccessibility(child,
                        ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    void updateChildAccessibility(View drawerView) {
        final boolean open = (((LayoutParams) drawerView.getLayoutParams()).openState & 1) == 1;
        ViewCompat.replaceAccessibilityAction(drawerView,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_DISMISS,
                open ? null : "", open ? (view, arguments) -> {
                    closeDrawer(view, true);
                    return true;
                } : null);
    }

    public void openDrawer(@NonNull View drawerView) {
        openDrawer(drawerView, true);
    }

    public boolean isLeftDrawerOpen() {
        final View drawer = findDrawerWithGravity(Gravity.LEFT);
        return drawer != null && (((LayoutParams) drawer.getLayoutParams()).openState & 1) == 1;
    }

    /** Same as {@link #isLeftDrawerOpen()}: the folder drawer is open. */
    public boolean isDrawerOpened() {
        return isLeftDrawerOpen();
    }

    /** Opens the folder drawer (at the left). */
    public void openNavigationDrawer() {
        final View drawer = findDrawerWithGravity(Gravity.LEFT);
        if (drawer != null) {
            openDrawer(drawer, true);
        }
    }

    /** Closes the folder drawer with its animation. */
    public void close() {
        closeDrawerWithGravity(Gravity.LEFT, true);
    }

    /** Closes the folder drawer at once, without animation. */
    public void closeDrawerNow() {
        closeDrawerWithGravity(Gravity.LEFT, false);
    }

    void closeOpenDrawer() {
        final View open = findOpenDrawer();
        if (open != null) {
            closeDrawer(open, true);
        }
    }

    void closeDrawerWithGravity(int gravity, boolean animate) {
        final View drawer = findDrawerWithGravity(gravity);
        if (drawer != null) {
            closeDrawer(drawer, animate);
        }
    }

    /** A drawer peeking at the edge slides back. */
    void cancelPeekingDrawer(View drawerView) {
        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        if (lp.isPeeking || lp.onScreen > 0f) {
            closeDrawer(drawerView, !firstLayout);
        }
    }

    /** True when the tagged view (the drawer's pull-out tag) shows on screen. */
    public boolean isTagViewVisible(View tagView) {
        return tagView != null && tagView.getVisibility() == VISIBLE && tagView.isShown();
    }

    boolean isPointInChild(float x, float y, View child) {
        return x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
                && y < child.getBottom();
    }

    /** Touches stay with the drawer while it is locked open on a small screen. */
    boolean isInterceptLocked() {
        return !isLargeScreen && getDrawerLockMode(Gravity.LEFT)
                == DrawerLayout.LOCK_MODE_LOCKED_OPEN && isLeftDrawerOpen();
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    public void setDrawerElevation(float elevation) {
        drawerElevation = elevation;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawerView(child)) {
                ViewCompat.setElevation(child, drawerElevation);
            }
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        if (listener == null) {
            return;
        }
        if (drawerListeners == null) {
            drawerListeners = new ArrayList<>();
        }
        drawerListeners.add(listener);
    }

    public void removeDrawerListener(DrawerListener listener) {
        if (listener != null && drawerListeners != null) {
            drawerListeners.remove(listener);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dragging

    /** Lets the drag helper of one edge (gravity) capture and move that edge's drawer. */
    public class ViewDragCallback extends ViewDragHelper.Callback {
        private final int absGravity;
        private ViewDragHelper dragger;

        public ViewDragCallback(int gravity) {
            absGravity = gravity;
        }

        public void setDragger(ViewDragHelper dragger) {
            this.dragger = dragger;
        }

        /** No peek of the drawer is scheduled here, so there is none to cancel. */
        public void removeCallbacks() {
        }

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return isDrawerView(child) && isDrawerAtGravity(child, absGravity)
                    && getDrawerLockMode(absGravity) == DrawerLayout.LOCK_MODE_UNLOCKED;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            updateDrawerState(state, dragger.getCapturedView());
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx,
                int dy) {
            final int childWidth = changedView.getWidth();
            final float offset = isDrawerAtGravity(changedView, Gravity.LEFT)
                    ? (float) (childWidth + left) / childWidth
                    : (float) (getWidth() - left) / childWidth;
            setDrawerViewOffset(changedView, offset);
            changedView.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
            invalidate();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            ((LayoutParams) capturedChild.getLayoutParams()).isPeeking = false;
            final View other = findDrawerWithGravity(
                    absGravity == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT);
            if (other != null) {
                closeDrawer(other, true);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            final float offset = getDrawerViewOffset(releasedChild);
            final int childWidth = releasedChild.getWidth();
            final int left;
            if (isDrawerAtGravity(releasedChild, Gravity.LEFT)) {
                left = xvel > 0 || xvel == 0 && offset > 0.5f ? 0 : -childWidth;
            } else {
                final int width = getWidth();
                left = xvel < 0 || xvel == 0 && offset > 0.5f ? width - childWidth : width;
            }
            dragger.settleCapturedViewAt(left, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            final View toCapture = (edgeFlags & ViewDragHelper.EDGE_LEFT) == ViewDragHelper.EDGE_LEFT
                    ? findDrawerWithGravity(Gravity.LEFT) : findDrawerWithGravity(Gravity.RIGHT);
            if (toCapture != null && getDrawerLockMode(absGravity)
                    == DrawerLayout.LOCK_MODE_UNLOCKED) {
                dragger.captureChildView(toCapture, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return isDrawerView(child) ? child.getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            if (isDrawerAtGravity(child, Gravity.LEFT)) {
                return Math.max(-child.getWidth(), Math.min(left, 0));
            }
            final int width = getWidth();
            return Math.max(width - child.getWidth(), Math.min(left, width));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return child.getTop();
        }
    }

    /** Describes the drawer layout to accessibility services, with the open drawer's title. */
    public class AccessibilityDelegate extends AccessibilityDelegateCompat {
        @Override
        public void onInitializeAccessibilityNodeInfo(@NonNull View host,
                @NonNull AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName(DrawerLayout.class.getName());
            final View open = findOpenDrawer();
            if (open != null) {
                info.setPaneTitle(isDrawerAtGravity(open, Gravity.LEFT) ? leftTitle : rightTitle);
            }
        }
    }
}
