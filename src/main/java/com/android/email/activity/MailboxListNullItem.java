/*
 * A view that takes the width it is offered but always measures zero height, so a list row made of
 * it takes no vertical space.
 */
package com.android.email.activity;

import android.content.Context;
import android.view.View;

public class MailboxListNullItem extends View {
    public MailboxListNullItem(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;

        // A zero measure spec leaves the width at 0.
        if (widthMeasureSpec != 0) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, 0); // set ListView item height = 0;
    }
}
