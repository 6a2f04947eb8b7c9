/*
 * Lays out its children with the usual RelativeLayout rules, then moves the details button. The
 * button's top is lined up with the address layout's top, less the button's own top padding, while
 * its left, right and measured height are kept.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.email.R;

public class MessageHeaderContent extends RelativeLayout {


    private View detailsButton;
    private View addressLayout;

    public MessageHeaderContent(Context context) {
        super(context);
    }

    public MessageHeaderContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageHeaderContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        detailsButton = findViewById(R.id.details_button);
        addressLayout = findViewById(R.id.address_layout);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Either child may be missing from the inflated layout, and then the RelativeLayout
        // placement stands. For example, an address top of 40 and a button top padding of 8 put
        // the button at 32.
        if(detailsButton != null && addressLayout != null){
            detailsButton.layout(detailsButton.getLeft(), addressLayout.getTop()
                            - detailsButton.getPaddingTop(), detailsButton.getRight(),
                    addressLayout.getTop() - detailsButton.getPaddingTop() + detailsButton.getMeasuredHeight());
        }
    }
}
