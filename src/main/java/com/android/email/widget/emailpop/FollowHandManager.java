/*
 * Computes where a popup window should appear, either at the touch point inside an anchor view or,
 * when no touch point is given, just below the anchor. All state is static: initForView records
 * the visible window frame (trimmed by display cutouts), the anchor bounds, the window-to-screen
 * offset and the hand point. computePopupPosition and the getScreen* methods then read that state.
 * initForView must therefore run first, since anchorRect and windowFrame are null until it does.
 * Margins and a screen override must be set after it, because its reset clears them.
 */
package com.android.email.widget.emailpop;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsCompat;

import com.garberex.appcompat.uiutil.UIUtil;

/**
 * 点击手位置
 */
public class FollowHandManager {
    /**
     * Difference between the root view's position on screen and its position in its window.
     */
    private static int[] windowOffset = new int[2];
    /**
     * Touch offset relative to the anchor view; (0, 0) means no touch point was given.
     */
    private static int[] handPosition = new int[2];
    /**
     * Point the popup is centered on horizontally, in window coordinates; set at the end of
     * initForView.
     */
    private static Point handPoint = new Point();
    private static Rect anchorRect;
    /**
     * When not null, replaces windowFrame as the bounds for the getScreen* methods.
     */
    private static Rect screenOverride;
    private static Rect windowFrame;
    private static Rect screenPadding = new Rect();
    private static Rect marginRect = new Rect();
    private static int[] anchorLocation = new int[2];
    /**
     * Status bar top inset for overlay windows, or -1 when not read; in that case
     * computePopupPosition subtracts the frame origin instead.
     */
    private static int insetTop;
    private static int insetLeft;
    private static int windowType;

    public static Rect getAnchorRect() {
        return anchorRect;
    }

    /**
     * Centers the popup horizontally on the hand point and places it below the hand point (or the
     * anchor bottom) when there is room. Example: screen bottom 2000, hand y 1800, height 400 and
     * margins 10 + 10 leave 200 < 420, so y = 1800 - 400 - 10 = 1390. x is clamped into the screen
     * minus the margins, and the left bound wins if the popup is wider than the space. y is then
     * clamped below the top margin.
     */
    public static Point computePopupPosition(Context context, int width, int height, boolean isScreenMatched) {
        Point point = new Point();
        int handX = handPoint.x - width / 2;
        int handY = isHandPositioned() ? handPoint.y : anchorRect.bottom;
        int anchorTop = isHandPositioned() ? handPoint.y : anchorRect.top;
        int screenBottom = getScreenBottom() - handY;
        int marginTop = marginRect.top;
        int marginBottom = marginRect.bottom;
        // not enough room below: show above the anchor
        if (screenBottom < height + marginTop + marginBottom) {
            handY = anchorTop - height - marginBottom;
        } else if (handY + marginTop + height < getScreenBottom()) {
            handY += marginRect.top;
        }
        int min = Math.min(handX, (getScreenRight() - marginRect.right) - width);
        handX = Math.max(getScreenLeft() + marginRect.left, min);
        if (isScreenMatched) {
            // When isScreenMatched is requested and the configured width matches the real width,
            // the positive horizontal window offset is added back to x.
            if (isScreenWidthMatched(context) && windowOffset[0] > 0) {
                handX += windowOffset[0];
            }
        }
        point.set(handX, Math.max(getScreenTop() + marginRect.top, handY));
        if (windowType == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
            // Overlay windows position relative to their own origin, so the status bar and cutout
            // insets are removed. If those insets were not read, the frame's top and left are used
            // instead.
            point.y -= insetTop == -1 ? getWindowFrame().top : insetTop;
            point.x -= insetLeft == -1 ? getWindowFrame().left : insetLeft;
        }
        return point;
    }

    public static int getScreenBottom() {
        return ((screenOverride != null ? screenOverride.bottom : windowFrame.bottom) - screenPadding.bottom);
    }

    public static int getScreenLeft() {
        return ((screenOverride != null ? screenOverride.left : windowFrame.left) + screenPadding.left);
    }

    public static int getScreenRight() {
        return ((screenOverride != null ? screenOverride.right : windowFrame.right) - screenPadding.right);
    }

    public static int getScreenTop() {
        return ((screenOverride != null ? screenOverride.top : windowFrame.top) + screenPadding.top);
    }

    public static int getHandX() {
        // A touch point is stored relative to the anchor, so the anchor's location in the window
        // is added; otherwise the anchor's visible center is used.
        return isHandPositioned() ? (handPosition[0] + anchorLocation[0]) : anchorRect.centerX();
    }

    public static int getHandY() {
        return isHandPositioned() ? (handPosition[1] + anchorLocation[1]) : anchorRect.centerY();
    }

    public static Rect getWindowFrame() {
        return windowFrame;
    }

    public static Rect getMarginRect() {
        return marginRect;
    }

    public static int[] getWindowOffset() {
        return windowOffset;
    }

    public static boolean isHandPositioned() {
        // A touch exactly at the anchor's (0, 0) cannot be told apart from no touch and falls back
        // to the anchor center.
        return (handPosition[0] == 0 && handPosition[1] == 0) ? false : true;
    }

    /**
     * Compares the configured width in dp with the real pixel width divided by density, allowing
     * for rounding either way. Example: 1080 px at density 2.75 is 392.7 dp, so 392 or 393 counts
     * as a match.
     */
    public static boolean isScreenWidthMatched(Context context) {
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidthRealSize = UIUtil.getScreenWidthRealSize(context);
        double screenWidthDpValue = (double) screenWidthDp;
        double realWidthDp = (double) (((float) screenWidthRealSize) / density);
        if (screenWidthDpValue == Math.floor(realWidthDp) || screenWidthDpValue == Math.ceil(realWidthDp)) {
            return true;
        }
        return false;
    }

    private static void reset() {
        setHandPosition(0, 0);
        setScreenOverride(null);
        screenPadding.set(0, 0, 0, 0);
        // marginRect is zeroed in place, so a Rect earlier passed to setMarginRect is itself
        // cleared, because setMarginRect stores the caller's object.
        marginRect.set(0, 0, 0, 0);
    }

    public static void setHandPosition(int x, int y) {
        handPosition[0] = x;
        handPosition[1] = y;
    }

    public static void setMarginRect(Rect rect) {
        // Stores the caller's Rect itself; later changes to it, and the zeroing done by the next
        // initForView, show through.
        marginRect = rect;
    }

    public static void setScreenOverride(Rect rect) {
        screenOverride = rect;
    }

    /**
     * Captures window frame, anchor, hand point and insets from view. handX and handY are the hand
     * offset from the anchor, and type is the window type.
     */
    public static void initForView(View view, int handX, int handY, int type) {
        windowType = type;
        reset();
        if (handX != 0 || handY != 0) {
            setHandPosition(handX, handY);
        }
        int[] location = new int[2];
        windowFrame = new Rect();
        anchorRect = new Rect();
        view.getWindowVisibleDisplayFrame(windowFrame);
        view.getGlobalVisibleRect(anchorRect);
        Rect rect = new Rect();
        view.getRootView().getGlobalVisibleRect(rect);
        view.getRootView().getLocationOnScreen(location);
        rect.offset(location[0], location[1]);
        // Intersects the visible display frame with the root view's on-screen bounds, so the popup
        // stays within the part of the window actually shown.
        windowFrame.left = Math.max(windowFrame.left, rect.left);
        windowFrame.top = Math.max(windowFrame.top, rect.top);
        windowFrame.right = Math.min(windowFrame.right, rect.right);
        windowFrame.bottom = Math.min(windowFrame.bottom, rect.bottom);
        view.getRootView().getLocationOnScreen(location);
        int screenX = location[0];
        int screenY = location[1];
        view.getRootView().getLocationInWindow(location);
        int windowX = location[0];
        int windowY = location[1];
        windowOffset[0] = screenX - windowX;
        windowOffset[1] = screenY - windowY;
        // Converts the frame from screen coordinates into the window's coordinates, the space the
        // anchor location and hand point use.
        windowFrame.offset(-windowOffset[0], -windowOffset[1]);
        view.getLocationInWindow(anchorLocation);
        handPoint.x = getHandX();
        handPoint.y = getHandY();
        insetTop = -1;
        insetLeft = -1;
        // Insets are read only for overlay windows; otherwise they stay -1.
        if (windowType == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && view.getRootWindowInsets() != null) {
            WindowInsetsCompat insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(view.getRootWindowInsets());
            insetTop = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            insetLeft = insetsCompat.getInsets(WindowInsetsCompat.Type.displayCutout()).left;
        }
        if (view.getRootWindowInsets() != null) {
            DisplayCutout displayCutout = view.getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                // keep the frame clear of cutouts touching its edges
                for (Rect cutoutRect : displayCutout.getBoundingRects()) {
                    // Each cutout adjusts at most one edge, checked in the order top, bottom,
                    // left, right. A cutout touching the top of the display (top == 0) pushes the
                    // frame top below it.
                    if (cutoutRect.top == 0) {
                        windowFrame.top = Math.max(windowFrame.top, cutoutRect.bottom);
                    } else if (cutoutRect.bottom == windowFrame.bottom) {
                        windowFrame.bottom = Math.min(windowFrame.bottom, cutoutRect.top);
                    } else if (cutoutRect.left == 0) {
                        windowFrame.left = Math.max(windowFrame.left, cutoutRect.right);
                    } else if (cutoutRect.right == windowFrame.right) {
                        windowFrame.right = Math.min(windowFrame.right, cutoutRect.left);
                    }
                }
            }
        }
    }
}
