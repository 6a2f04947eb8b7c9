/*
 * Static helpers for CoordinatorLayout behaviors: finding the first dependency or dependent of a
 * given type, laying a child out below a dependency view, and checking whether a scrolling view is
 * at its top. The lookups walk the parent's dependency lists in order. layoutChild writes into two
 * shared scratch rectangles, so each call overwrites the geometry from the previous one.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Behaviors {
    private static final boolean DEBUG = false;

    /**
     * Scratch rectangles reused by every layoutChild call so layout does not allocate: tempRect1
     * holds the available area and tempRect2 the gravity-placed result.
     */
    private static Rect tempRect1 = new Rect();
    private static Rect tempRect2 = new Rect();

    /**
     * Returns the first view in parent.getDependencies(child) that is an instance of cls, or null
     * when the list is empty or nothing matches; the isInstance test guards the unchecked cast.
     */
    public static <T extends View> T findDependencyView(CoordinatorLayout parent, View child,
            Class<T> cls) {
        final List<View> dependencies = parent.getDependencies(child);
        final int dependencyCount = dependencies.size();
        for (int index = 0; index < dependencyCount; index++) {
            final View dependency = dependencies.get(index);
            if (cls.isInstance(dependency)) {
                return (T) dependency;
            }
        }

        return null;
    }

    /**
     * Same search as findDependencyView, but T is unbounded, so cls may be an interface that the
     * dependency view implements.
     */
    public static <T> T findDependencyInterface(CoordinatorLayout parent, View child,
            Class<T> cls) {
        final List<View> dependencies = parent.getDependencies(child);
        final int dependencyCount = dependencies.size();
        for (int index = 0; index < dependencyCount; index++) {
            final View dependency = dependencies.get(index);
            if (cls.isInstance(dependency)) {
                return (T) dependency;
            }
        }

        return null;
    }

    /**
     * Searches parent.getDependents(child), the views that depend on child, not the views child
     * depends on; the first match in list order wins, and null means none.
     */
    public static <T extends View> T findDependentView(CoordinatorLayout parent, View child,
            Class<T> cls) {
        final List<View> dependencies = parent.getDependents(child);
        final int dependencyCount = dependencies.size();
        for (int index = 0; index < dependencyCount; index++) {
            final View dependency = dependencies.get(index);
            if (cls.isInstance(dependency)) {
                return (T) dependency;
            }
        }

        return null;
    }

    /**
     * Dependent-side counterpart of findDependencyInterface, where cls may be any type a dependent
     * view implements.
     */
    public static <T> T findDependentInterface(CoordinatorLayout parent, View child,
            Class<T> cls) {
        final List<View> dependencies = parent.getDependents(child);
        final int dependencyCount = dependencies.size();
        for (int index = 0; index < dependencyCount; index++) {
            final View dependency = dependencies.get(index);
            if (cls.isInstance(dependency)) {
                return (T) dependency;
            }
        }

        return null;
    }

    public static void d(String tag, String format, Object... args) {
    }

    /**
     * NO_GRAVITY maps to START|TOP, so the child lands at the top-leading corner of the available
     * area instead of GravityCompat.apply receiving zero gravity.
     */
    private static int resolveGravity(int gravity) {
        return gravity == Gravity.NO_GRAVITY ? GravityCompat.START | Gravity.TOP : gravity;
    }

    /**
     * Convenience overload that passes a paddingY of 0, so only the bottom edge is shifted.
     */
    public static void layoutChild(CoordinatorLayout parent, View child, int layoutDirection,
            View dependency, int offsetY) {
        layoutChild(parent, child, layoutDirection, dependency, 0, offsetY);
    }

    public static void layoutChild(CoordinatorLayout parent, View child, int layoutDirection,
            View dependency, int paddingY, int offsetY) {
        final CoordinatorLayout.LayoutParams lp =
                (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        tempRect1.setEmpty();
        // Available area runs horizontally across the parent's inner width minus the child's
        // margins, and vertically from the dependency's bottom plus topMargin down to the parent's
        // inner bottom minus bottomMargin.
        tempRect1.set(parent.getPaddingLeft() + lp.leftMargin, dependency.getBottom() + lp.topMargin,
                parent.getWidth() - parent.getPaddingRight() - lp.rightMargin,
                parent.getHeight() - parent.getPaddingBottom() - lp.bottomMargin);

        tempRect2.setEmpty();
        // Places a box of the child's measured size inside tempRect1 according to its gravity,
        // mirroring horizontally for RTL through layoutDirection.
        GravityCompat.apply(resolveGravity(lp.gravity), child.getMeasuredWidth(),
                child.getMeasuredHeight(), tempRect1, tempRect2, layoutDirection);
        // paddingY raises the top edge and offsetY raises the bottom edge. Example: dependency
        // bottom 200, no margins, NO_GRAVITY, measured height 500, paddingY 20 and offsetY 50 give
        // top 180 and bottom 650.
        child.layout(tempRect2.left, tempRect2.top - paddingY, tempRect2.right,
                tempRect2.bottom - offsetY);
    }


    /**
     * A RecyclerView (LinearLayoutManager only) or ListView counts as at top when its first
     * visible child exists and has top 0; any other view counts as at top when scrollY is 0.
     */
    public static boolean isTargetAtTop(View target) {
        boolean atTop = true;
        if (target instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) target;
            if (!(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                return false;
            }

            final View topChild = rv.getChildAt(((LinearLayoutManager) rv.getLayoutManager())
                    .findFirstVisibleItemPosition());
            // With nothing visible, findFirstVisibleItemPosition yields NO_POSITION (-1),
            // getChildAt(-1) returns null, and the target is reported as not at top.
            if (topChild == null) {
                return false;
            }
            atTop = topChild.getTop() == 0;
        } else if (target instanceof ListView) {
            ListView lv = (ListView) target;
            final int firstVisiblePosition = lv.getFirstVisiblePosition();
            // A ListView whose first visible item is past position 0 cannot be at the top,
            // whatever its child offsets are.
            if (firstVisiblePosition != 0) {
                return false;
            }

            final View topChild = lv.getChildAt(firstVisiblePosition);
            if (topChild == null) {
                return false;
            }
            atTop = topChild.getTop() == 0;
        } else {
            final int scrollY = target.getScrollY();
            atTop = scrollY == 0;
        }
        return atTop;
    }
}
