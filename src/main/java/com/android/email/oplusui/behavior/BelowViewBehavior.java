/*
 * CoordinatorLayout behavior that places its child just below the last item of a RecyclerView
 * inside the anchor view, plus a spacing. It falls back to the bottom of the parent when the
 * anchor is missing, when the list is empty or when the last item is not fully visible. Because
 * the anchor is declared as a dependency, onDependentViewChanged repeats the placement whenever
 * the anchor changes.
 */
package com.android.email.oplusui.behavior;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BelowViewBehavior extends CoordinatorLayout.Behavior<View> {
    private final int anchorViewId;
    private final int bottomSpacing;

    public BelowViewBehavior(int anchorViewId, int bottomSpacing) {
        this.anchorViewId = anchorViewId;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child,
            int layoutDirection) {
        // The parent first lays the child out normally; only its Y is changed afterwards.
        parent.onLayoutChild(child, layoutDirection);
        View lastItemView = parent.findViewById(anchorViewId);
        if (lastItemView != null) {
            updateViewPosition(parent, child, lastItemView);
        } else {
            child.setY(parent.getHeight() - child.getHeight());
        }
        return true;
    }

    private void updateViewPosition(CoordinatorLayout parent, View child, View dependency) {
        boolean noNeedAdjust = false;
        // Requires the anchor to be a ViewGroup whose first child, if it is a RecyclerView, uses a
        // LinearLayoutManager; otherwise the casts throw ClassCastException.
        ViewGroup nestScrollView = (ViewGroup) dependency;
        if (nestScrollView.getChildCount() != 0) {
            if (nestScrollView.getChildAt(0) instanceof RecyclerView) {
                RecyclerView replyRecyclerView = (RecyclerView) nestScrollView.getChildAt(0);
                LinearLayoutManager layoutManager = (LinearLayoutManager) replyRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int itemCount = replyRecyclerView.getAdapter() != null ? replyRecyclerView.getAdapter().getItemCount() : 0;
                    if (itemCount != 0) {
                        int position = itemCount - 1;  //The last item of the RecyclerView
                        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        // With 10 items and the last fully visible position at 7, 7 < 9, so the
                        // list overflows and the child goes to the bottom; NO_POSITION (-1) gives
                        // the same result.
                        if (lastCompletelyVisibleItemPosition < position) {
                            noNeedAdjust = true;
                        } else {
                            // Y adds up offsets in parent coordinates: anchor top 100 +
                            // RecyclerView top 20 + item bottom 300 + spacing 16 gives Y 436.
                            View lastItemView = layoutManager.findViewByPosition(position);
                            if (lastItemView != null) {
                                //Place the view right below the last item of the list
                                child.setY(dependency.getTop() + replyRecyclerView.getTop() + lastItemView.getBottom() + bottomSpacing);
                            } else {
                                noNeedAdjust = true;
                            }
                        }
                    } else {
                        noNeedAdjust = true;
                    }
                } else {
                    noNeedAdjust = true;
                }
            } else {
                noNeedAdjust = true;
            }
        } else {
            noNeedAdjust = true;
        }
        if(noNeedAdjust) {
            //Fall back to the bottom of the parent
            child.setY(parent.getHeight() - child.getHeight());
        }
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child,
            @NonNull View dependency) {
        // Only the view with anchorViewId counts as a dependency, so only its changes trigger
        // onDependentViewChanged.
        return dependency.getId() == anchorViewId;
    }


    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child,
            @NonNull View dependency) {
        updateViewPosition(parent, child, dependency);
        // Returns true because the child's position may have changed.
        return true;
    }
}
