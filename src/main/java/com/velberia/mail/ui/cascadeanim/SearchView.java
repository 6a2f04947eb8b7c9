/*
 * Search bar above the message list. It takes every touch itself and tells HeaderLayoutBehavior
 * whether it is pinned or collapsed. It inflates a stub layout, sets up a single-line input with a
 * hint, and records the bottom edge from its last layout.
 */
package com.velberia.mail.ui.cascadeanim;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.email.R;
import com.velberia.mail.ui.cascadeanim.behavior.ISearchView;
import com.velberia.mail.ui.cascadeanim.behavior.SearchViewBehavior;

public class SearchView extends LinearLayout implements ISearchView {
    /**
     * Bottom edge from the most recent onLayout. It is -1 until the first layout pass.
     */
    private int layoutBottom = -1;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.miuix_appcompat_search_stub, this);
        setContentDescription(getResources().getString(R.string.search_bar_text));
        TextView editText = findViewById(android.R.id.input);
        editText.setTextColor(editText.getResources().getColor(R.color.list_switch_color, null));
        editText.setHint(R.string.search_bar_text);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setVisibility(VISIBLE);
    }

    @Override
    public boolean isPinned() {
        // Delegates to SearchViewBehavior.isFullyExpanded. Outside a CoordinatorLayout, or under
        // any other behavior, the bar reports that it is not pinned.
        if (getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior instanceof SearchViewBehavior) {
                return ((SearchViewBehavior) behavior).isFullyExpanded(this);
            }
        }
        return false;
    }

    @Override
    public boolean isCollapsed() {
        // Collapsed means the bar is laid out with its bottom edge at 0 in its parent, for example
        // pushed entirely above the top.
        return getBottom() == 0;
    }

    /**
     * This getter and getSearchText both return null, so callers must handle a null result.
     */
    public ImageView getSearchIcon() {
        return null;
    }

    public TextView getSearchText() {
        return null;
    }

    public int getLayoutBottom() {
        return layoutBottom;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutBottom = bottom;
        super.onLayout(changed, left, top, right, bottom);
    }
}
