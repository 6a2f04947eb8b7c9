/*
 * Swipe-to-refresh layout that decides whether the pull gesture may start by asking a separately
 * supplied view, rather than its direct child, whether it can still scroll up.
 */
package com.android.email.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MailSwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollableChild;

    public MailSwipeRefreshLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean canChildScrollUp() {
        // Direction -1 means upward; setScrollableChild must be called before this runs.
        return scrollableChild.canScrollVertically(-1);
    }

    public void setScrollableChild(View child) {
        scrollableChild = child;
    }
}
