/*
 * Hosts a content view, an optional top-gravity toolbar and at most one drawer per horizontal
 * edge, and slides the drawers with two drag helpers, one per edge. Touch events feed both
 * helpers. updateDrawerState merges their states into one container state, reports it to
 * listeners, and fires the open or closed callbacks when a drawer comes to rest. On large screens
 * the scrim is transparent and the content is pushed aside by the drawer width times drawerOffset.
 * On small screens the drawer overlays dimmed content, and a tap on that content closes it. The
 * openState bits in each child's LayoutParams and the four lock modes are shared by the drag,
 * layout, key and save/restore paths.
 */
package com.android.email.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.R;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.email.oplusui.utils.StatusBarUtil;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.ViewUtils;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the base class fields directly: the drag helpers, callbacks, lock modes,
 * drawerOffset, scrimOpacity and scrimColor. Any method that touches leftDragHelper or
 * rightDragHelper assumes the three-argument constructor has finished.
 */
public class EmailDrawerView extends EmailDrawerBaseView {

    /**
     * Inflation constructor; it falls back to the drawer layout style attribute defined by the
     * drawer library.
     */
    public EmailDrawerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.drawerLayoutStyle);
    }

    /**
     * Sets up the drag machinery and the elevation. The screen-size flag is sampled here and
     * refreshed again only in handleConfigurationChanged.
     */
    @SuppressLint("ResourceType")
    public EmailDrawerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        isLargeScreen = ScreenUtils.isLargeScreen(context);

        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        final float density = getResources().getDisplayMetrics().density;
        // 64 dp converted to pixels with rounding; at density 2.75 this is 64 * 2.75 + 0.5 =
        // 176.5, truncated to 176. onMeasure passes it as padding, so a match_parent drawer is at
        // most the parent width minus this amount.
        drawerMinWidth = (int) (64 * density + 0.5f);

        // A fling threshold of 400 dp per second, in pixels, handed to both helpers.
        final float minVel = 400 * density;
        // Each callback is bound to one edge and receives its own helper through setDragger below,
        // so each callback and helper must be paired before any touch arrives.
        leftCallback = new EmailDrawerBaseView.ViewDragCallback(Gravity.LEFT);
        rightCallback = new EmailDrawerBaseView.ViewDragCallback(Gravity.RIGHT);

        final int edgeSize = ResourcesUtils.getDimensionPixelSize(
                com.android.email.R.dimen.drawer_drag_edge_size);

        // Sensitivity 1 keeps the helper's default touch slop. Each helper tracks only its own
        // edge, so a swipe from the left edge reaches only leftDragHelper's edge tracking.
        leftDragHelper = ViewDragHelper.create(this, 1f, leftCallback);
        leftDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        leftDragHelper.setMinVelocity(minVel);
        leftDragHelper.setEdgeSize(edgeSize);
        leftCallback.setDragger(leftDragHelper);

        rightDragHelper = ViewDragHelper.create(this, 1f, rightCallback);
        rightDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT);
        rightDragHelper.setMinVelocity(minVel);
        rightDragHelper.setEdgeSize(edgeSize);
        rightCallback.setDragger(rightDragHelper);

        // So that we can catch the back button
        setFocusableInTouchMode(true);

        // The container is exposed to accessibility with the base class delegate. Each child gets
        // a delegate separately in addView.
        ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        ViewCompat.setAccessibilityDelegate(this, new EmailDrawerBaseView.AccessibilityDelegate());

        // Turning off splitting keeps pointers that land on different children from being split
        // between them, so both helpers see one pointer stream.
        setMotionEventSplittingEnabled(false);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawerLayout,
                defStyle, 0);
        try {
            // Index 0 of the styleable is read as the elevation; without it the library default
            // dimension is used. updateScrim then calls setDrawerElevation(0f) at the end of this
            // constructor.
            if (typedArray.hasValue(0)) {
                drawerElevation = typedArray.getDimension(0, 0f);
            } else {
                drawerElevation = getResources().getDimension(R.dimen.def_drawer_elevation);
            }
        } finally {
            // Recycled in finally so the typed array is released even if reading it throws.
            typedArray.recycle();
        }

        pendingChildren = new ArrayList<>();

        // Picks the scrim color for the current screen size, so it must run after isLargeScreen is
        // assigned above.
        updateScrim();
    }

    /**
     * A drawer left part-way while idle, such as an offset of 0.4 after a released drag, is slid
     * closed if it is peeking. An exact 0 or 1 needs nothing. Called on large screens after touch
     * up and when the merged state becomes idle.
     */
    private void settleDrawerIfNeeded() {
        if (drawerState == DrawerLayout.STATE_IDLE && drawerOffset != 0f && drawerOffset != 1f) {
            closeDrawers(true);
        }
    }

    /**
     * Delivers a generic motion event in the child's coordinates. A child with a non-identity
     * matrix (scaled, rotated or translated) gets a transformed copy, which is recycled after use.
     * Otherwise the event is shifted in place and shifted back; a child at left 300 with no scroll
     * shifts x by -300, then by +300.
     */
    private boolean dispatchMotionToChild(MotionEvent event, View child) {
        if (!child.getMatrix().isIdentity()) {
            MotionEvent transformedEvent = transformEventToChild(event, child);
            boolean handled = child.dispatchGenericMotionEvent(transformedEvent);
            transformedEvent.recycle();
            return handled;
        }

        final float offsetX = getScrollX() - child.getLeft();
        final float offsetY = getScrollY() - child.getTop();
        event.offsetLocation(offsetX, offsetY);

        boolean handled = child.dispatchGenericMotionEvent(event);

        // Undoing the shift matters because dispatchGenericMotionEvent keeps testing this same
        // event against the remaining children.
        event.offsetLocation(-offsetX, -offsetY);
        return handled;
    }

    /**
     * Draws the shadow strip just left of a right drawer, spanning its intrinsic width and the
     * drawer's full height. With an edge size of 40 px and 20 px of drawer visible, alpha is 0.5
     * and becomes 127; at 40 px or more visible it is 255.
     */
    private void drawRightShadow(View child, Canvas canvas) {
        final int shadowWidth = rightShadow.getIntrinsicWidth();
        final int childLeft = child.getLeft();
        final float drawerPeekDistance = getWidth() - childLeft;
        // Alpha is the visible drawer width over rightDragHelper.getEdgeSize(), clamped to 0..1 and then
        // scaled to 0..255.
        final float alpha = Math.max(0, Math.min(drawerPeekDistance / rightDragHelper.getEdgeSize(), 1.f));

        rightShadow.setBounds(childLeft - shadowWidth, child.getTop(),
                childLeft, child.getBottom());
        rightShadow.setAlpha((int) (0xff * alpha));
        rightShadow.draw(canvas);
    }

    /**
     * Returns a new event that the caller owns and must recycle. The event is first moved into the
     * child's frame, then mapped through the inverse of the child's matrix so its coordinates
     * match the child's untransformed content. The inverse matrix is kept in a field and allocated
     * only the first time it is needed.
     */
    private MotionEvent transformEventToChild(MotionEvent event, View child) {
        final float offsetX = getScrollX() - child.getLeft();
        final float offsetY = getScrollY() - child.getTop();

        final MotionEvent transformedEvent = MotionEvent.obtain(event);
        transformedEvent.offsetLocation(offsetX, offsetY);

        final Matrix childMatrix = child.getMatrix();
        if (!childMatrix.isIdentity()) {
            if (inverseMatrix == null) {
                inverseMatrix = new Matrix();
            }
            childMatrix.invert(inverseMatrix);
            transformedEvent.transform(inverseMatrix);
        }

        return transformedEvent;
    }

    private boolean hasOpenDrawer() {
        return findOpenDrawer() != null;
    }

    /**
     * Looks up the divider after inflation and keeps it in a field for handleConfigurationChanged.
     * It is visible only on large screens, and nothing happens if the layout has no such view.
     */
    private void updateDividerLine() {
        dividerLine = findViewById(com.android.email.R.id.draw_layout_line);
        if (dividerLine != null) {
            if (isLargeScreen) {
                dividerLine.setVisibility(VISIBLE);
            } else {
                dividerLine.setVisibility(GONE);
            }
        }
    }

    /**
     * Large screens place the drawer beside the content, so the scrim is transparent; small
     * screens dim the content with a fixed color. drawChild scales this color's alpha by
     * scrimOpacity.
     */
    private void updateScrim() {
        setDrawerElevation(0f);

        if (isLargeScreen) {
            setScrimColor(Color.TRANSPARENT);
        } else {
            setScrimColor(0x55000000);
        }
    }

    /**
     * Returns the width of the first child that isDrawerView accepts, or 0 if there is none. It is
     * the laid-out width, so before the first layout it is 0, and the content inset computed from
     * it is also 0.
     */
    private int getDrawerViewWidth() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final boolean isDrawer = isDrawerView(child);

            if (isDrawer) {
                return child.getWidth();
            }
        }
        return 0;
    }

    /**
     * Requires a toolbar with id drawer_toolbar in the inflated layout; if it is absent,
     * findViewById returns null and the calls below throw. The top margin is set to the status bar
     * height so the toolbar starts below the status bar, and the navigation icon toggles the left
     * drawer.
     */
    private void setupToolbar() {
        toolbar = (COUIToolbar) findViewById(com.android.email.R.id.drawer_toolbar);
        toolbar.setNavigationIcon(com.android.email.R.drawable.conversation_list_icon_side_slip);
        final LayoutParams lp = (LayoutParams) toolbar.getLayoutParams();
        lp.topMargin = StatusBarUtil.getStatusBarHeight();
        toolbar.setLayoutParams(lp);
        toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);
    }

    /**
     * Only a gravity exactly equal to TOP counts; TOP combined with a horizontal gravity does not.
     * Such children are laid out like the toolbar and are skipped as drawers in touch and draw
     * handling.
     */
    private boolean isTopDrawer(View child) {
        final int drawerGravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return drawerGravity == Gravity.TOP;
    }

    /**
     * Ignores taps that ClickEventUtils reports as rapid repeats. Otherwise it toggles: it closes
     * when the left drawer is open and opens the navigation drawer in any other case.
     */
    private void onToolbarNavigationClick(View view) {
        if (ClickEventUtils.isRapidClick()) {
            LogUtils.debug("EmailDrawerLayout", "fast click drawer icon, return");
            return;
        }

        if (isLeftDrawerOpen()) {
            close();
        } else {
            openNavigationDrawer();
        }
    }

    /**
     * Runs from a post in onConfigurationChanged. The order is: refresh the screen flag and the
     * divider, notify listeners, reset the scrim, request a layout so the content inset and width
     * are recomputed, then refresh accessibility for an open drawer.
     */
    private void handleConfigurationChanged(Configuration configuration) {
        isLargeScreen = ScreenUtils.isLargeScreen(getContext());

        if (dividerLine != null) {
            if (isLargeScreen) {
                dividerLine.setVisibility(VISIBLE);
            } else {
                dividerLine.setVisibility(GONE);
            }
        }

        notifyConfigurationChanged(configuration);

        updateScrim();

        requestLayout();

        refreshOpenDrawerState();
    }

    /**
     * Places a left or right drawer from lp.onScreen, the visible fraction from 0 to 1. For a 300
     * px left drawer at 0.5, childLeft = -300 + 150 = -150 and newOffset = (300 - 150) / 300 =
     * 0.5. For a right drawer in a 1080 px parent, childLeft = 1080 - 150 = 930. parentHeight and
     * topHeight are the b and t edges from onLayout.
     */
    private void layoutDrawerChild(View child, int parentWidth, LayoutParams lp,
                                   int parentHeight, int topHeight) {
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        int childLeft;
        final float newOffset;

        // Any drawer that is not at LEFT is laid out as a right drawer.
        if (isDrawerAtGravity(child, Gravity.LEFT)) {
            childLeft = -childWidth + (int) (childWidth * lp.onScreen);
            newOffset = (float) (childWidth + childLeft) / childWidth;
        } else { // Right
            childLeft = parentWidth - (int) (childWidth * lp.onScreen);
            newOffset = (float) (parentWidth - childLeft) / childWidth;
        }

        // Integer truncation of childLeft can make the recomputed offset differ from onScreen;
        // only then is a slide reported to listeners.
        final boolean changeOffset = newOffset != lp.onScreen;

        final int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        final int height = parentHeight - topHeight;
        int childTop;
        switch (vgrav) {
            // Bottom gravity pins the drawer's bottom edge above its bottom margin.
            case Gravity.BOTTOM:
                child.layout(childLeft, height - lp.bottomMargin - child.getMeasuredHeight(),
                        childLeft + childWidth, height - lp.bottomMargin);
                break;
            // Centers the drawer, then clamps it into the margins. With height 1000, child 1200
            // and top margin 24, the center gives (1000 - 1200) / 2 = -100, which is raised to 24.
            case Gravity.CENTER_VERTICAL:
                childTop = (height - childHeight) / 2;

                if (childTop < lp.topMargin) {
                    childTop = lp.topMargin;
                } else if (childTop + childHeight > height - lp.bottomMargin) {
                    childTop = height - lp.bottomMargin - childHeight;
                }

                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                break;
            // Any other vertical gravity, including none, places the drawer at its top margin.
            default:
                childTop = lp.topMargin;

                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                break;
        }

        if (changeOffset) {
            dispatchDrawerSlide(child, newOffset);
        }

        // A drawer with nothing visible becomes INVISIBLE rather than GONE, so it is still
        // measured and laid out for the next drag.
        final int newVisibility = lp.onScreen > 0 ? VISIBLE : INVISIBLE;
        if (child.getVisibility() != newVisibility) {
            child.setVisibility(newVisibility);
        }
    }

    /**
     * Measures the content view exactly. On large screens its width shrinks by the drawer width
     * times drawerOffset: a 1600 px parent with a 400 px drawer at offset 1 gives 1200 minus
     * margins. On small screens the content spans the full width under the drawer.
     */
    private void measureDrawerChild(View child, int parentWidth, int parentHeight, LayoutParams lp) {
        final int lastMargin = (int) (getDrawerViewWidth() * (isLargeScreen ? drawerOffset : 0f));
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth - lastMargin
                - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight
                - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Before the first layout it only records the fully open state, so onLayout places the drawer
     * open. When animating it sets the opening bit 2 and lets that edge's helper slide the drawer,
     * with computeScroll driving the frames. Otherwise it jumps to offset 1 and reports idle,
     * which runs the opened callbacks. Every path clears drawerClosed.
     */
    @Override
    public void openDrawer(@NonNull View drawerView, boolean animate) {
        if (!isDrawerView(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
        }

        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();

        // drawerOffset is also set to 1 here, so on a large screen the content is measured and
        // laid out beside the drawer on the first pass.
        if (firstLayout) {
            drawerOffset = 1.f;

            lp.onScreen = 1.f;
            // opened
            lp.openState = 1;

            updateChildrenImportantForAccessibility(drawerView, true);
            updateChildAccessibility(drawerView);
        } else if (animate) {
            // opening
            lp.openState |= 2;

            if (isDrawerAtGravity(drawerView, Gravity.LEFT)) {
                leftDragHelper.smoothSlideViewTo(drawerView, 0, drawerView.getTop());
            } else {
                rightDragHelper.smoothSlideViewTo(drawerView, getWidth() - drawerView.getWidth(), drawerView.getTop());
            }
        } else {
            moveDrawerToOffset(drawerView, 1.f);
            updateDrawerState(DrawerLayout.STATE_IDLE, drawerView);
            drawerView.setVisibility(View.VISIBLE);
        }
        invalidate();
        drawerClosed = false;
    }

    /** Sets the lock mode of both edges' drawers. */
    public void setDrawerLockMode(int lockMode) {
        // START and END stored modes are left untouched, and getDrawerLockMode checks the exact
        // LEFT or RIGHT slot before them.
        setDrawerLockMode(lockMode, Gravity.LEFT);
        setDrawerLockMode(lockMode, Gravity.RIGHT);
    }

    @Override
    public void setDrawerLockMode(int lockMode, int edgeGravity) {
        // The stored slot follows the gravity as passed in. The helper to cancel and the drawer to
        // act on follow the absolute gravity for the current layout direction, so START in RTL
        // stores lockModeStart but cancels rightDragHelper.
        final int absGrav = GravityCompat.getAbsoluteGravity(edgeGravity, ViewCompat.getLayoutDirection(this));
        switch (edgeGravity) {
            case Gravity.LEFT:
                lockModeLeft = lockMode;
                break;
            case Gravity.RIGHT:
                lockModeRight = lockMode;
                break;
            case Gravity.START:
                lockModeStart = lockMode;
                break;
            case Gravity.END:
                lockModeEnd = lockMode;
                break;
            default:
                break;
        }

        // Any lock stops a drag already running on that edge.
        if (lockMode != DrawerLayout.LOCK_MODE_UNLOCKED) {
            final ViewDragHelper helper = absGrav == Gravity.LEFT
                    ? leftDragHelper : rightDragHelper;
            helper.cancel();
        }
        switch (lockMode) {
            // Locked open forces the drawer open. Locked closed passes the drawer to
            // cancelPeekingDrawer, and unlocked needs no further action.
            case DrawerLayout.LOCK_MODE_LOCKED_OPEN: {
                final View toOpen = findDrawerWithGravity(absGrav);
                if (toOpen != null) {
                    openDrawer(toOpen);
                }
                break;
            }
            case DrawerLayout.LOCK_MODE_LOCKED_CLOSED: {
                final View toClose = findDrawerWithGravity(absGrav);
                if (toClose != null) {
                    cancelPeekingDrawer(toClose);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Recomputes the overall drawer state from both drag helpers and notifies the listeners
     * when it changes.
     */
    @Override
    void updateDrawerState(int activeState, View activeDrawer) {
        // Dragging on either helper outranks settling, and settling outranks idle. activeState
        // describes only activeDrawer, whose callbacks fire when it reports idle at exactly 0 or 1
        // visible. Listener notification and the large-screen settle happen only when the merged
        // state actually changes.
        final int leftState = leftDragHelper.getViewDragState();
        final int rightState = rightDragHelper.getViewDragState();

        final int state;
        if (leftState == DrawerLayout.STATE_DRAGGING || rightState == DrawerLayout.STATE_DRAGGING) {
            state = DrawerLayout.STATE_DRAGGING;
        } else if (leftState == DrawerLayout.STATE_SETTLING || rightState == DrawerLayout.STATE_SETTLING) {
            state = DrawerLayout.STATE_SETTLING;
        } else {
            state = DrawerLayout.STATE_IDLE;
        }

        if (activeDrawer != null && activeState == DrawerLayout.STATE_IDLE) {
            final LayoutParams lp = (LayoutParams)  activeDrawer.getLayoutParams();
            if (lp.onScreen == 0) {
                onDrawerFullyClosed(activeDrawer);
            } else if (lp.onScreen == 1) {
                onDrawerFullyOpened(activeDrawer);
            }
        }

        if (state != drawerState) {
            drawerState = state;

            if (drawerListeners != null) {
                // Notify the listeners. Do that from the end to avoid issues if we get
                // removed from within the callback.
                for (int i = drawerListeners.size() - 1; i >= 0; i--) {
                    drawerListeners.get(i).onDrawerStateChanged(state);
                }
            }

            // When a large-screen drawer comes to rest part-way, it is slid closed if it is
            // peeking.
            if (isLargeScreen && state == DrawerLayout.STATE_IDLE) {
                settleDrawerIfNeeded();
            }
        }
    }

    /**
     * Called from handleConfigurationChanged before the scrim is reset and a layout is requested.
     */
    void notifyConfigurationChanged(Configuration configuration) {
        if (drawerListeners != null) {
            // Notify the listeners. Do that from the end to avoid issues if we get
            // removed from within the callback.
            for (int i = drawerListeners.size() - 1; i >= 0; i--) {
                drawerListeners.get(i).onConfigurationChanged(configuration);
            }
        }
    }

    /**
     * Acts only when the opened bit 1 is set, so repeated idle reports at offset 0 notify
     * listeners once. The whole openState is reset to 0, which also clears the opening and closing
     * bits. The window-state event is sent only while the window has focus.
     */
    void onDrawerFullyClosed(View drawerView) {
        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        if ((lp.openState & 1) == 1) {
            lp.openState = 0;
            if (drawerListeners != null) {
                // Notify the listeners. Do that from the end to avoid issues if we get
                // removed from within the callback.
                for (int i = drawerListeners.size() - 1; i >= 0; i--) {
                    drawerListeners.get(i).onDrawerClosed(drawerView);
                }
            }

            updateChildrenImportantForAccessibility(drawerView, false);
            updateChildAccessibility(drawerView);

            if (hasWindowFocus()) {
                View rootView = getRootView();
                if (rootView != null) {
                    rootView.sendAccessibilityEvent(
                            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                }
            }
        }
    }

    /**
     * A new child, with its descendants, is hidden from accessibility when it is a drawer or when
     * some drawer is already active. Every child gets the shared delegate unless
     * skipAccessibilityDelegate is set.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (findActiveDrawer() != null || isDrawerView(child)) {
            ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            // No drawer is active and this is a content view, so it stays
            // important for accessibility.
            ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        if (!skipAccessibilityDelegate) {
            ViewCompat.setAccessibilityDelegate(child, accessibilityDelegate);
        }
    }

    /**
     * Runs on each animation frame. scrimOpacity becomes the largest onScreen among all children,
     * and drawChild and the touch paths then read it. Both helpers are advanced, and another frame
     * is posted while either is still settling; this continues the slides started by openDrawer,
     * closeDrawer and closeDrawers.
     */
    @Override
    public void computeScroll() {
        final int childCount = getChildCount();
        float scrimOpacity = 0;
        for (int i = 0; i < childCount; i++) {
            final float onscreen = ((LayoutParams) getChildAt(i).getLayoutParams()).onScreen;
            scrimOpacity = Math.max(scrimOpacity, onscreen);
        }
        this.scrimOpacity = scrimOpacity;

        boolean leftScrollSettling = leftDragHelper.continueSettling(true);
        boolean rightScrollSettling = rightDragHelper.continueSettling(true);
        if (leftScrollSettling || rightScrollSettling) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * While a drawer is shown over the content on a small screen, pointer events go to the
     * drawers instead of the content view.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Only pointer events other than hover exit are rerouted, and only while some child shows
        // (scrimOpacity > 0) on a small screen. The screen size is checked fresh here instead of
        // using the cached field.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
                && event.getAction() != MotionEvent.ACTION_HOVER_EXIT && scrimOpacity > 0
                && !ScreenUtils.isLargeScreen(getContext())) {
            final int childCount = getChildCount();
            if (childCount == 0) {
                return false;
            }

            final float x = event.getX();
            final float y = event.getY();

            // Walks from the top of the z-order. Reaching the toolbar hands the whole event to the
            // default dispatch. Content and top-gravity children under the pointer are skipped,
            // and the first other child under the pointer that handles the event ends the search.
            for (int i = childCount - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                if (child == toolbar) {
                    return super.dispatchGenericMotionEvent(event);
                }

                if (!isPointInChild(x, y, child)) {
                    continue;
                }

                if (isContentView(child) || isTopDrawer(child)) {
                    continue;
                }

                if (dispatchMotionToChild(event, child)) {
                    return true;
                }
            }

            return false;
        } else {
            return super.dispatchGenericMotionEvent(event);
        }
    }

    /**
     * For content and top-gravity children, clipLeft and clipRight narrow the scrim rectangle to
     * the strip not covered by a visible, opaque, full-height drawer. A left drawer raises
     * clipLeft to its right edge, and a right drawer lowers clipRight to its left edge.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final int height = getHeight();
        final boolean drawingContent = isContentView(child);
        int clipLeft = 0;
        int clipRight = getWidth();

        final boolean topDrawer = isTopDrawer(child);
        final int restoreCount = canvas.save();
        if (drawingContent || topDrawer) {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View v = getChildAt(i);
                if (v == child || v.getVisibility() != VISIBLE
                        || !EmailDrawerBaseView.isOpaque(v) || (!isDrawerView(v))
                        || v.getHeight() < height) {
                    continue;
                }

                if (isDrawerAtGravity(v, Gravity.LEFT)) {
                    final int vright = v.getRight();
                    if (vright > clipLeft) clipLeft = vright;
                } else {
                    final int vleft = v.getLeft();
                    if (vleft < clipRight) clipRight = vleft;
                }
            }
        }
        // The canvas state saved above is restored right after the child draws and before the
        // scrim or shadow is painted.
        final boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(restoreCount);

        if (scrimOpacity > 0 && (drawingContent || topDrawer)) {
            // Scales the alpha byte of the scrim color by scrimOpacity and keeps its RGB bytes; a
            // base alpha of 200 at opacity 0.5 gives 100 in the top byte.
            final int baseAlpha = (scrimColor & 0xff000000) >>> 24;
            final int imag = (int) (baseAlpha * scrimOpacity);
            final int color = imag << 24 | (scrimColor & 0xffffff);
            scrimPaint.setColor(color);

            canvas.drawRect(clipLeft, 0, clipRight, getHeight(), scrimPaint);
        } else if (leftShadow != null && isDrawerAtGravity(child, Gravity.LEFT)) {
            final int shadowWidth = leftShadow.getIntrinsicWidth();
            final int childRight = child.getRight();
            final float drawerPeekDistance = leftDragHelper.getEdgeSize();
            final float alpha = Math.max(0, Math.min((float) childRight / drawerPeekDistance, 1.f));

            leftShadow.setBounds(childRight, child.getTop(), childRight + shadowWidth,
                    child.getBottom());
            leftShadow.setAlpha((int) (0xff * alpha));
            leftShadow.draw(canvas);
        } else if (rightShadow != null && isDrawerAtGravity(child, Gravity.RIGHT)) {
            drawRightShadow(child, canvas);
        }
        return result;
    }

    /**
     * Mirrors openDrawer. Before the first layout it records the fully closed state. When
     * animating it sets the closing bit 4 and slides the drawer fully off its edge: a left drawer
     * to minus its width, a right drawer to the container width. Otherwise it jumps to 0, reports
     * idle so onDrawerFullyClosed runs, and hides the view.
     */
    @Override
    public void closeDrawer(@NonNull View drawerView, boolean animate) {
        if (!isDrawerView(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
        }

        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();

        if (firstLayout) {
            drawerOffset = 0.f;

            lp.onScreen = 0.f;
            lp.openState = 0;
        } else if (animate) {
            // closing
            lp.openState |= 4;

            if (isDrawerAtGravity(drawerView, Gravity.LEFT)) {
                leftDragHelper.smoothSlideViewTo(drawerView, -drawerView.getWidth(), drawerView.getTop());
            } else {
                rightDragHelper.smoothSlideViewTo(drawerView, getWidth(), drawerView.getTop());
            }
        } else {
            moveDrawerToOffset(drawerView, 0.f);
            updateDrawerState(DrawerLayout.STATE_IDLE, drawerView);
            drawerView.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    /**
     * Slides drawers fully off-screen; with peekingOnly set it moves only those whose isPeeking
     * flag is set. It clears isPeeking on each drawer it moves. Pending callbacks on both edge
     * callbacks are always removed. A redraw is requested only when some helper started a slide,
     * which computeScroll then continues.
     */
    @Override
    void closeDrawers(boolean peekingOnly) {
        boolean needsSettle = false;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (!isDrawerView(child) || (peekingOnly && !lp.isPeeking)) {
                continue;
            }

            final int childWidth = child.getWidth();

            if (isDrawerAtGravity(child, Gravity.LEFT)) {
                needsSettle |= leftDragHelper.smoothSlideViewTo(child, -childWidth, child.getTop());
            } else {
                needsSettle |= rightDragHelper.smoothSlideViewTo(child, getWidth(), child.getTop());
            }

            lp.isPeeking = false;
        }

        leftCallback.removeCallbacks();
        rightCallback.removeCallbacks();
        if (needsSettle) {
            invalidate();
        }
    }

    public void setDrawerTitle(int edgeGravity, @Nullable CharSequence title) {
        // Stores the title by absolute edge, so START resolves to left in LTR and to right in RTL.
        // Vertical or other gravities store nothing.
        final int absGravity = GravityCompat.getAbsoluteGravity(edgeGravity,
                ViewCompat.getLayoutDirection(this));
        if (absGravity == Gravity.LEFT) {
            leftTitle = title;
        } else if (absGravity == Gravity.RIGHT) {
            rightTitle = title;
        }
    }

    /**
     * Returns true only for this view's saved-state type while drawerClosed is set. drawerClosed
     * is read through the base class name, so it is a static field shared by every instance.
     */
    boolean shouldRestoreDrawerClosed(Parcelable state) {
        if (state instanceof EmailDrawerSavedState &&
                EmailDrawerBaseView.drawerClosed) {
            return true;
        }
        return false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Handles the change on a later message through post, with the lambda capturing newConfig.
        post(() -> EmailDrawerView.this.handleConfigurationChanged(newConfig));
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the children are inflated, which the lookups in setupToolbar and
        // updateDividerLine depend on.
        super.onFinishInflate();
        setupToolbar();
        updateDividerLine();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On down, a touch on the content view while a drawer shows on a small screen is
        // intercepted, so onTouchEvent can treat it as a tap that closes the drawer. Up and cancel
        // slide peeking drawers away. The touch is also taken whenever isInterceptLocked or
        // disallowIntercept says so.
        final int action = ev.getActionMasked();

        // "|" used deliberately here; both methods should be invoked.
        final boolean interceptForDrag = leftDragHelper.shouldInterceptTouchEvent(ev)
                | rightDragHelper.shouldInterceptTouchEvent(ev);

        boolean interceptForTap = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                initialX = x;
                initialY = y;
                if (scrimOpacity > 0) {
                    // leftDragHelper is used only to hit-test the topmost child under the point,
                    // for either edge.
                    final View child = leftDragHelper.findTopChildUnder((int) x, (int) y);
                    if (child != null && isContentView(child) && !isLargeScreen) {
                        interceptForTap = true;
                    }
                }
                disallowIntercept = false;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                closeDrawers(true);
                disallowIntercept = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 3 is ViewDragHelper's mask for horizontal and vertical together, so a move past
                // slop in any direction drops pending callbacks on both edges.
                if (leftDragHelper.checkTouchSlop(3)) {
                    leftCallback.removeCallbacks();
                    rightCallback.removeCallbacks();
                }
                break;
            }
        }

        return interceptForDrag || interceptForTap || isInterceptLocked() || disallowIntercept;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is claimed while a drawer is open and tracked, so the matching onKeyUp receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasOpenDrawer()) {
                event.startTracking();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed whenever a drawer is open, but that drawer is closed only when
        // getDrawerOpenState returns 0 for it. With no open drawer, back returns false without the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final View openDrawer = findOpenDrawer();
            if (openDrawer != null && getDrawerOpenState(openDrawer) == 0) {
                closeOpenDrawer();
            }
            return openDrawer != null;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // inLayout brackets this pass. firstLayout is cleared at the end, which switches
        // openDrawer and closeDrawer from recording state to moving views. Top-gravity children
        // keep their measured size at the start edge, content fills from a start inset to the end,
        // and drawers go through layoutDrawerChild.
        inLayout = true;
        final int width = r - l;
        final int childCount = getChildCount();
        final int drawerViewWidth = getDrawerViewWidth();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final boolean isRtl = ViewUtils.isViewRtl(this);
            final boolean topDrawer = isTopDrawer(child);

            if (topDrawer) {
                final int childLeft;
                final int childRight;
                if (isRtl) {
                    // In RTL a top child hugs the right edge measured from r, with leftMargin used
                    // as its end inset.
                    childLeft = (r - child.getMeasuredWidth()) - lp.leftMargin;
                    childRight = r - lp.leftMargin;
                } else {
                    childLeft = lp.leftMargin;
                    childRight = childLeft + child.getMeasuredWidth();
                }
                final int childTop = lp.topMargin;
                final int childBottom = childTop + child.getMeasuredHeight();
                child.layout(childLeft, childTop, childRight, childBottom);
            } else if (isContentView(child)) {
                int contentLeft = 0;
                int contentRight;
                // The inset equals the visible drawer width on large screens. A 400 px drawer at
                // offset 0.5 moves the content 200 px from the left in LTR, or ends it 200 px
                // short of r in RTL. On small screens the inset is 0.
                int lastMargin = (int) (drawerViewWidth * (isLargeScreen ? drawerOffset : 0.f));
                if (isRtl) {
                    contentLeft += lp.leftMargin;
                    contentRight = r - lastMargin;
                } else {
                    contentLeft += lastMargin + lp.leftMargin;
                    contentRight = r;
                }
                final int childTop = lp.topMargin;
                final int childBottom = childTop + child.getMeasuredHeight();
                child.layout(contentLeft, childTop, contentRight, childBottom);
            } else {
                layoutDrawerChild(child, width, lp, b, t);
            }
        }
        inLayout = false;
        firstLayout = false;
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be exact. Top children use the default measureChild, content uses
        // measureDrawerChild, and drawers are measured against the parent minus drawerMinWidth and
        // their margins. Any other visible child throws. The toolbar's start padding is set again
        // at the end of every measure.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException(
                    "DrawerLayout must be measured with MeasureSpec.EXACTLY.");
        }

        setMeasuredDimension(widthSize, heightSize);

        final int childCount = getChildCount();
        boolean hasDrawerOnLeftEdge = false;
        boolean hasDrawerOnRightEdge = false;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final boolean topDrawer = isTopDrawer(child);
            if (topDrawer) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else if (isContentView(child)) {
                measureDrawerChild(child, widthSize, heightSize, lp);
            } else if (isDrawerView(child)) {
                // Elevation is pushed to a drawer only when useElevationCompat is set, and only
                // when the value differs.
                if (useElevationCompat) {
                    final float childElevation = ViewCompat.getElevation(child);
                    if (childElevation != this.drawerElevation) {
                        ViewCompat.setElevation(child, this.drawerElevation);
                    }
                }

                final int childGravity =
                        getDrawerGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK;
                // Any horizontal gravity other than LEFT counts as the right edge. A second drawer
                // on the same edge throws.
                final boolean isLeftEdgeDrawer = childGravity == Gravity.LEFT;
                if ((isLeftEdgeDrawer && hasDrawerOnLeftEdge)
                        || (!isLeftEdgeDrawer && hasDrawerOnRightEdge)) {
                    throw new IllegalStateException("Child drawer has absolute gravity " +
                            gravityToString(childGravity) + " but this EmailDrawerLayout " +
                            "already has a drawer view along that edge");
                }

                if (isLeftEdgeDrawer) {
                    hasDrawerOnLeftEdge = true;
                } else {
                    hasDrawerOnRightEdge = true;
                }

                final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                        drawerMinWidth + lp.leftMargin + lp.rightMargin,
                        lp.width);
                final int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                        lp.topMargin + lp.bottomMargin,
                        lp.height);
                child.measure(drawerWidthSpec, drawerHeightSpec);
            } else {
                throw new IllegalStateException("Child " + child + " at index " + i +
                        " does not have a valid layout_gravity - must be Gravity.LEFT, " +
                        "Gravity.RIGHT or Gravity.NO_GRAVITY");
            }
        }
        ViewUtils.setStartPadding(toolbar, ResourcesUtils.getDimensionPixelOffset(
                com.android.email.R.dimen.drawer_toolbar_padding_start));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Foreign state types go straight to the superclass. If drawerClosed is set, the saved
        // gravity is dropped and the flag is cleared, so it affects one restore only. A saved
        // drawer reopens with drawerOffset 1 on large screens and 0 on small ones. Otherwise an
        // open left drawer is closed without animation and the offset is reset.
        if (!(state instanceof EmailDrawerSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final EmailDrawerSavedState ss = (EmailDrawerSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        if (shouldRestoreDrawerClosed(state)) {
            ss.openDrawerGravity = Gravity.NO_GRAVITY;
            drawerClosed = false;
        }
        if (ss.openDrawerGravity != Gravity.NO_GRAVITY) {
            final View toOpen = findDrawerWithGravity(ss.openDrawerGravity);
            if (toOpen != null) {
                drawerOffset = isLargeScreen ? 1f : 0f;
                openDrawer(toOpen);
            } else {
                drawerOffset = 0f;
            }
        } else {
            if (isLeftDrawerOpen()) {
                closeDrawerWithGravity(Gravity.START, false);
            }
            drawerOffset = 0f;
        }

        // Saved lock modes are reapplied in left, right, start, end order, each only when it is
        // defined.
        if (ss.lockModeLeft != DrawerLayout.LOCK_MODE_UNDEFINED) {
            setDrawerLockMode(ss.lockModeLeft, Gravity.LEFT);
        }
        if (ss.lockModeRight != DrawerLayout.LOCK_MODE_UNDEFINED) {
            setDrawerLockMode(ss.lockModeRight, Gravity.RIGHT);
        }
        if (ss.lockModeStart != DrawerLayout.LOCK_MODE_UNDEFINED) {
            setDrawerLockMode(ss.lockModeStart, Gravity.START);
        }
        if (ss.lockModeEnd != DrawerLayout.LOCK_MODE_UNDEFINED) {
            setDrawerLockMode(ss.lockModeEnd, Gravity.END);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Records the gravity of the first child whose openState is exactly 1 or 2 and stops
        // looking. All four lock modes are stored as they are, including undefined ones.
        final EmailDrawerSavedState ss = new EmailDrawerSavedState(super.onSaveInstanceState());

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            // 1: opened, 2: opening
            final boolean isOpenedOrPeeking = lp.openState == 1;
            final boolean isClosingOrOpening = lp.openState == 2;
            if (isOpenedOrPeeking || isClosingOrOpening) {
                ss.openDrawerGravity = lp.gravity;
                break;
            }
        }

        ss.lockModeLeft = lockModeLeft;
        ss.lockModeRight = lockModeRight;
        ss.lockModeStart = lockModeStart;
        ss.lockModeEnd = lockModeEnd;

        return ss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both helpers process every event before the action is examined.
        leftDragHelper.processTouchEvent(ev);
        rightDragHelper.processTouchEvent(ev);

        final int action = ev.getAction();
        boolean wantTouchEvents = true;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                initialX = x;
                initialY = y;
                disallowIntercept = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                // On large screens a release only settles a drawer stuck part-way, then defers to
                // the default handling and returns its result.
                if (isLargeScreen) {
                    settleDrawerIfNeeded();
                    return super.onTouchEvent(ev);
                }
                final float x = ev.getX();
                final float y = ev.getY();
                boolean peekingOnly = true;
                final View touchedView = leftDragHelper.findTopChildUnder((int) x, (int) y);
                if (touchedView != null && (isContentView(touchedView) || isTopDrawer(touchedView))) {
                    final float dx = x - initialX;
                    final float dy = y - initialY;
                    final int slop = leftDragHelper.getTouchSlop();
                    // A tap is a release on the content or a top child that moved less than the
                    // slop. With a slop of 16, dx 5 and dy 8 give 25 + 64 = 89 < 256. A tap closes
                    // all drawers unless the active drawer's open state is 2; any other release
                    // closes only peeking drawers.
                    if (dx * dx + dy * dy < slop * slop) {
                        // Taps close a dimmed open drawer but only if it isn't locked open.
                        final View openDrawer = findActiveDrawer();
                        if (openDrawer != null) {
                            peekingOnly = getDrawerOpenState(openDrawer) == 2;
                        }
                    }
                }
                closeDrawers(peekingOnly);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                closeDrawers(true);
                disallowIntercept = false;
                break;
            }
        }

        // Every path except the large-screen release returns true, so the rest of the gesture
        // keeps arriving here.
        return wantTouchEvents;
    }

    void refreshOpenDrawerState() {
        // Reapplies accessibility for the drawer from findOpenDrawer, passing true only when its
        // openState is exactly 1. It then announces a window-state change if the window has focus.
        // With no open drawer it does nothing.
        final View openDrawer = findOpenDrawer();
        if (openDrawer == null) {
            return;
        }

        final LayoutParams lp = (LayoutParams) openDrawer.getLayoutParams();
        boolean isDrawerOpened = (lp.openState == 1);
        updateChildrenImportantForAccessibility(openDrawer, isDrawerOpened);
        updateChildAccessibility(openDrawer);

        if (hasWindowFocus()) {
            final View rootView = getRootView();
            if (rootView != null) {
                rootView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDrawerLockMode(int edgeGravity) {
        // A mode stored for the exact gravity wins. Otherwise the counterpart for the current
        // direction is used, so LEFT falls back to START in LTR and to END in RTL. If both are
        // undefined, or the gravity is not one of the four, the drawer counts as unlocked.
        final int layoutDirection = ViewCompat.getLayoutDirection(this);

        switch (edgeGravity) {
            case Gravity.LEFT: {
                if (lockModeLeft != DrawerLayout.LOCK_MODE_UNDEFINED) {
                    return lockModeLeft;
                }
                final int leftLockMode = layoutDirection == LAYOUT_DIRECTION_LTR
                        ? lockModeStart : lockModeEnd;
                if (leftLockMode != DrawerLayout.LOCK_MODE_UNDEFINED) {
                    return leftLockMode;
                }
                break;
            }
            case Gravity.RIGHT: {
                if (lockModeRight != DrawerLayout.LOCK_MODE_UNDEFINED) {
                    return lockModeRight;
                }
                final int rightLockMode = layoutDirection == LAYOUT_DIRECTION_LTR
                        ? lockModeEnd : lockModeStart;
                if (rightLockMode != DrawerLayout.LOCK_MODE_UNDEFINED) {
                    return rightLockMode;
                }
                break;
            }
            case Gravity.START: {
                if (lockModeStart != DrawerLayout.LOCK_MODE_UNDEFINED) {
                    return lockModeStart;
                }
                final int startLockMode = layoutDirection == LAYOUT_DIRECTION_LTR
                                        ? lockModeLeft : lockModeRight;
                if (startLockMode != DrawerLayout.LOCK_MODE_UNDEFINED) {
                    return startLockMode;
                }
                break;
            }
            case Gravity.END: {
                if (lockModeEnd != DrawerLayout.LOCK_MODE_UNDEFINED) {
                    return lockModeEnd;
                }
                final int endLockMode = layoutDirection == LAYOUT_DIRECTION_LTR
                                        ? lockModeRight : lockModeLeft;
                if (endLockMode != DrawerLayout.LOCK_MODE_UNDEFINED) {
                    return endLockMode;
                }
                break;
            }
        }

        return DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    /**
     * Sets the shared flag that makes the next onRestoreInstanceState skip reopening; openDrawer
     * clears it.
     */
    public void setDrawerClosed(boolean closed) {
        drawerClosed = closed;
    }

    /**
     * Shows or removes the whole toolbar, with GONE freeing its space, and returns early when the
     * visibility is already the requested one. setupToolbar must have run, since toolbar is read
     * without a null check.
     */
    public void setDrawerIconVisible(boolean visible) {
        final int toolbarVisibility = visible ? VISIBLE : GONE;
        if (toolbar.getVisibility() == toolbarVisibility) {
            return;
        }
        toolbar.setVisibility(toolbarVisibility);
    }
}
