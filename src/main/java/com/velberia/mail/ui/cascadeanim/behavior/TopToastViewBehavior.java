/*
 * Lays out a TopToastView relative to a sibling ISearchView, which it declares as its layout
 * dependency. The toast is laid out again whenever the CoordinatorLayout reports that the search
 * view changed. The overridden Behavior callbacks cast the child to TopToastView, so this behavior
 * may be attached only to that view type.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.velberia.mail.ui.cascadeanim.TopToastView;

import helper.CoordinatorHelper;

public class TopToastViewBehavior extends CoordinatorLayout.Behavior {

    public TopToastViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDependentOnSearchView(CoordinatorLayout parent, TopToastView child, View dependency) {
        return dependency instanceof ISearchView;
    }

    public boolean handleSearchViewDependency(CoordinatorLayout parent, TopToastView child, View dependency) {
        if (dependency instanceof ISearchView) {
            layoutTopToast(parent, child, ViewCompat.getLayoutDirection(parent));
            return true;
        } else {
            return false;
        }
    }

    public void dispatchDependentViewRemoved(CoordinatorLayout parent, TopToastView child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
    }


    /**
     * Chooses one of four placements. A showing toast sits directly below a visible search view,
     * or at the parent's padded top when the search view is hidden. A toast that is not showing is
     * passed to layoutBelow with its measured height as the last argument when the search view is
     * visible. Otherwise it is placed fully above the parent, spanning the full width with top
     * -height and bottom 0. The method always returns true, so the parent's default layout is used
     * only in the no-search-view branch.
     */
    public boolean layoutTopToast(CoordinatorLayout parent, TopToastView child, int layoutDirection) {
        final ISearchView searchView = CoordinatorHelper.findDependency(parent, child, ISearchView.class);
        if (searchView != null) {
            if (child.isShowing()) {
                if (searchView.getView().getVisibility() == View.VISIBLE) {
                    CoordinatorHelper.layoutBelow(parent, child, layoutDirection, searchView.getView(), 0);
                } else {
                    // Uses the child's margins and measured height to keep it inside the parent's
                    // left, right and top padding.
                    ViewGroup.MarginLayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                    child.layout(parent.getPaddingLeft() + lp.leftMargin, parent.getPaddingTop() + lp.topMargin,
                            parent.getWidth() - parent.getPaddingRight() - lp.rightMargin, parent.getPaddingTop() + lp.topMargin + child.getMeasuredHeight());
                }
            } else {
                if (searchView.getView().getVisibility() == View.VISIBLE) {
                    CoordinatorHelper.layoutBelow(parent, child, layoutDirection, searchView.getView(), child.getMeasuredHeight());
                } else {
                    child.layout(0, 0 - child.getHeight(), parent.getWidth(), 0);
                }
            }
        } else {
            // With no ISearchView found, the parent's onLayoutChild is called instead.
            parent.onLayoutChild(child, layoutDirection);
        }
        return true;
    }

    @Override
    public boolean layoutDependsOn(@androidx.annotation.NonNull final CoordinatorLayout parent, @androidx.annotation.NonNull final View child, @androidx.annotation.NonNull final View dependency) {
        // Any ISearchView sibling is treated as a dependency, so any change to it triggers
        // handleSearchViewDependency.
        return isDependentOnSearchView(parent, (TopToastView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(@androidx.annotation.NonNull final CoordinatorLayout parent, @androidx.annotation.NonNull final View child, @androidx.annotation.NonNull final View dependency) {
        return handleSearchViewDependency(parent, (TopToastView) child, dependency);
    }

    @Override
    public void onDependentViewRemoved(@androidx.annotation.NonNull final CoordinatorLayout parent, @androidx.annotation.NonNull final View child, @androidx.annotation.NonNull final View dependency) {
        // Removal is passed straight to the base Behavior; the toast keeps its last layout until
        // the next layout pass.
        dispatchDependentViewRemoved(parent, (TopToastView) child, dependency);
    }

    @Override
    public boolean onLayoutChild(@androidx.annotation.NonNull final CoordinatorLayout parent, @androidx.annotation.NonNull final View child, final int layoutDirection) {
        return layoutTopToast(parent, (TopToastView) child, layoutDirection);
    }
}
