/*
 * Builds a fixed search header: each constructor inflates the search_header_dummy_view layout into
 * this frame and gives it the search background, with no listeners or state.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.android.email.R;

public class SearchHeaderDummyView extends FrameLayout {

    public SearchHeaderDummyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SearchHeaderDummyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchHeaderDummyView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true the inflated views become children of this frame at once, so no
        // addView call follows.
        LayoutInflater.from(context).inflate(R.layout.search_header_dummy_view, this, true /* attachToRoot */);
        setBackground(context.getResources().getDrawable(R.drawable.search_background));
    }

}
