/*
 * Lays out the message list against the pull-down header and shortens it by the visible bottom
 * menu and a showing toast bar. It depends on the header, the bottom menu and the toast, but only
 * header changes trigger a relayout from onDependentViewChanged. Every layout pass goes through
 * layoutWithTopBars, and without a header, CoordinatorLayout's default layout is used.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velberia.mail.maillist.view.ConversationListBottomMenuView;
import com.velberia.mail.ui.cascadeanim.TopToastView;

import helper.CoordinatorHelper;

public class RecyclerViewBehavior extends CoordinatorLayout.Behavior {

    public RecyclerViewBehavior() {
        super();
    }

    public RecyclerViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isHeaderDependent(CoordinatorLayout parent, RecyclerView child, View dependency) {
        // The bottom menu counts as a dependency whatever its visibility, unlike in
        // BottomBehavior.
        return dependency instanceof IHeaderView ||
                dependency instanceof ConversationListBottomMenuView ||
                dependency instanceof IToastView;
    }

    public boolean layoutWithHeader(CoordinatorLayout parent, RecyclerView child, View dependency) {
        if (dependency instanceof IHeaderView) {
            layoutWithTopBars(parent, child, ViewCompat.getLayoutDirection(parent));
            return true;
        }
        return false;
    }

    public boolean layoutWithTopBars(CoordinatorLayout parent, RecyclerView recyclerView, int layoutDirection) {
        // The toast is looked up by its concrete class so that isShowing() can be called on it.
        TopToastView toastView = CoordinatorHelper.findDependency(parent, recyclerView, TopToastView.class);
        IHeaderView headerView = CoordinatorHelper.findDependency(parent, recyclerView, IHeaderView.class);
        View bottomMenu = CoordinatorHelper.findChild(parent, recyclerView, ConversationListBottomMenuView.class);

        if (headerView != null) {
            // Space taken from the list: the visible menu's height plus the toast's height when
            // isShowing() is true. For example, a 150 px menu and a 96 px showing toast give 246,
            // while a hidden menu and a hidden toast give 0. The toast counts by its show state,
            // not by its visibility.
            int offset = (bottomMenu != null && bottomMenu.getVisibility() == View.VISIBLE ? bottomMenu.getHeight() : 0)
                    + (toastView != null && toastView.isShowing() ? toastView.getHeight() : 0);
            CoordinatorHelper.layoutWithOffset(parent, recyclerView, layoutDirection, headerView.getView(), -5, offset);
        } else {
            parent.onLayoutChild(recyclerView, layoutDirection);
        }

        // Always returns true, so CoordinatorLayout never applies its own default layout on top of
        // this one.
        return true;
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return isHeaderDependent(parent, (RecyclerView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return layoutWithHeader(parent, (RecyclerView) child, dependency);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        return layoutWithTopBars(parent, (RecyclerView) child, layoutDirection);
    }
}
