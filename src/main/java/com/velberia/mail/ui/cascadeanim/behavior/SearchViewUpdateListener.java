/*
 * Drives the SearchView during a snap. On each frame it lays the view out with its bottom at the
 * animated value and its top maxHeight above that, keeping left and right. It then tells the
 * CoordinatorLayout, so views that depend on it lay themselves out again.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.animation.ValueAnimator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.velberia.mail.ui.cascadeanim.SearchView;

class SearchViewUpdateListener extends BaseBehavior.AnimationListener {
    final SearchViewBehavior behavior;
    SearchViewUpdateListener(SearchViewBehavior searchViewBehavior, CoordinatorLayout coordinatorLayout, SearchView searchView) {
        // The qualified super call creates the inner AnimationListener for this particular
        // behavior instance.
        searchViewBehavior.super(coordinatorLayout, searchView);
        behavior = searchViewBehavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int bottom = (Integer) animation.getAnimatedValue();
        ((SearchView) child).layout(((SearchView) child).getLeft(), bottom - behavior.maxHeight,
                ((SearchView) child).getRight(), bottom);
        parent.dispatchDependentViewsChanged(child);
    }
}
