/*
 * Lays out a RecyclerView so that it ends at the top of a visible bottom menu in the same
 * CoordinatorLayout. While the menu is visible, measuring counts the menu's height as already
 * used, and layout places the list in a rect from the parent's padded top down to the menu's top.
 * Otherwise CoordinatorLayout's default layout applies. Every override casts the child to
 * RecyclerView, so this behavior can only be attached to one.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velberia.mail.maillist.view.ConversationListBottomMenuView;

import helper.CoordinatorHelper;

public class BottomBehavior extends CoordinatorLayout.Behavior {

    /**
     * Scratch rects that every layoutChild call overwrites. They carry nothing from one call to
     * the next.
     */
    private final Rect containerRect = new Rect();
    private final Rect outRect = new Rect();

    public BottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isBottomMenuDependent(CoordinatorLayout parent, RecyclerView child, View dependency) {
        // Only a visible menu counts as a dependency. That makes CoordinatorLayout measure and lay
        // out the menu before the list, so the menu's height and getTop() are current when they
        // are read.
        return dependency instanceof ConversationListBottomMenuView && dependency.getVisibility() == View.VISIBLE;
    }
    public boolean layoutChild(CoordinatorLayout parent, RecyclerView child, int layoutDirection) {
        ConversationListBottomMenuView bottomMenuView = CoordinatorHelper.findChild(parent, child, ConversationListBottomMenuView.class);
        if (bottomMenuView != null && bottomMenuView.getVisibility() == View.VISIBLE) {
            CoordinatorLayout.LayoutParams lp = ((CoordinatorLayout.LayoutParams) child.getLayoutParams());
            containerRect.setEmpty();
            containerRect.set(
                    parent.getPaddingLeft() + lp.leftMargin,
                    parent.getPaddingTop() + lp.topMargin,
                    parent.getWidth() - parent.getPaddingRight() - lp.rightMargin,
                    bottomMenuView.getTop()
            );
            outRect.setEmpty();
            // NO_GRAVITY falls back to top-start. Example: a 1080 px wide parent with no padding
            // or margins and a menu top at 1800 gives a container of 0..1080 by 0..1800.
            GravityCompat.apply(lp.gravity == Gravity.NO_GRAVITY ?
                    Gravity.TOP | Gravity.START : lp.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(),
                    containerRect, outRect, layoutDirection);
            child.layout(outRect.left, outRect.top, outRect.right, outRect.bottom);
            return true;
        }
        // Behavior's default implementation returns false, so CoordinatorLayout then lays the list
        // out itself.
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public boolean measureChild(CoordinatorLayout parent,
                                RecyclerView child,
                                int parentWidthMeasureSpec,
                                int widthUsed,
                                int parentHeightMeasureSpec,
                                int heightUsed) {
        ConversationListBottomMenuView bottomMenuView = CoordinatorHelper.findChild(parent, child, ConversationListBottomMenuView.class);
        int bottomMenuViewHeight = bottomMenuView != null && bottomMenuView.getVisibility() == View.VISIBLE
                ? bottomMenuView.getMeasuredHeight()
                : 0;
        // Adds the menu's height to heightUsed. For example, a 150 px menu leaves the list 150 px
        // less height. Returning true tells CoordinatorLayout the child is already measured.
        parent.onMeasureChild(
                child,
                parentWidthMeasureSpec,
                widthUsed,
                parentHeightMeasureSpec,
                heightUsed + bottomMenuViewHeight);

        return true;
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return isBottomMenuDependent(parent, (RecyclerView)child, dependency);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        return layoutChild(parent, (RecyclerView) child, layoutDirection);
    }

    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return measureChild(parent, (RecyclerView)child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }
}
