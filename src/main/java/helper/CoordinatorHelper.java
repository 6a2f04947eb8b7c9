package helper;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.Locale;

/**
 * The layout helpers of the mail list's cascading header (the header, search bar, top toast, list and bottom menu
 * in one CoordinatorLayout): finding a child's dependency or sibling by its type, placing a child below another,
 * and the debug log of their behaviors.
 */
public final class CoordinatorHelper {
    private static final String TAG = "Coordinator";

    private CoordinatorHelper() {
    }

    public static void log(String tag, String format, Object... args) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, tag + ": " + String.format(Locale.US, format, args));
        }
    }

    public static void logFormat(String tag, String format, Object... args) {
        log(tag, format, args);
    }

    public static void logView(View view) {
        if (view != null) {
            log(view.getClass().getSimpleName(), "[%d,%d - %d,%d] visibility %d", view.getLeft(),
                    view.getTop(), view.getRight(), view.getBottom(), view.getVisibility());
        }
    }

    /** The first of the views child depends on (its behavior's dependencies) that is a type. */
    public static <T> T findDependency(CoordinatorLayout parent, View child, Class<T> type) {
        for (View view : parent.getDependencies(child)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The first other child of parent that is a type. */
    public static <T> T findChild(CoordinatorLayout parent, View child, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view != child && type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    public static <T> T findSiblingView(CoordinatorLayout parent, View child, Class<T> type) {
        return findChild(parent, child, type);
    }

    /** The scrolling view is at its top: it cannot scroll further up, so a pull moves the header. */
    public static boolean isAnchored(View target) {
        return !target.canScrollVertically(-1);
    }

    /** Lays child out below anchor (after its top margin), moved up by offset. */
    public static void layoutBelow(CoordinatorLayout parent, View child, int layoutDirection, View anchor,
            int offset) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int top = anchor.getBottom() + lp.topMargin - offset;
        layoutHorizontally(parent, child, top, top + child.getMeasuredHeight());
    }

    /**
     * Lays child out below dependency, showing offset pixels of its height: at offset equal to its height it sits
     * right below, at 0 it is hidden behind it.
     */
    public static void layoutWithDependency(CoordinatorLayout parent, View child, int layoutDirection,
            View dependency, int offset) {
        int height = child.getMeasuredHeight();
        int top = dependency.getBottom() - height + offset;
        layoutHorizontally(parent, child, top, top + height);
    }

    /**
     * Lays child out from the bottom of header (moved by overlap) down to the parent's bottom, leaving
     * bottomOffset pixels free there.
     */
    public static void layoutWithOffset(CoordinatorLayout parent, View child, int layoutDirection, View header,
            int overlap, int bottomOffset) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int top = header.getBottom() + overlap + lp.topMargin;
        int bottom = parent.getHeight() - parent.getPaddingBottom() - lp.bottomMargin - bottomOffset;
        layoutHorizontally(parent, child, top, Math.max(top, bottom));
    }

    private static void layoutHorizontally(CoordinatorLayout parent, View child, int top, int bottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        child.layout(parent.getPaddingLeft() + lp.leftMargin, top,
                parent.getWidth() - parent.getPaddingRight() - lp.rightMargin, bottom);
    }
}
