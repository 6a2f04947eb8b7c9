/*
 * Builds a selectable account row by inflating an icon-and-title layout into this RelativeLayout
 * and filling both parts from styled XML attributes read when the view is created.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;

/**
 * A View to show a selectable account item with an icon and a title.
 */
public class AccountSelectItemView extends RelativeLayout {
    public AccountSelectItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountSelectItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The icon drawable comes from the first entry of the styleable and the title text from
        // the second. The array is recycled only after both reads, because a recycled TypedArray
        // must not be read.
        final TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.AccountSelectItemView, defStyle, 0);
        LayoutInflater.from(context).inflate(R.layout.account_setup_select_item_content, this);
        ((ImageView) findViewById(R.id.icon)).setImageDrawable(array.getDrawable(0));
        ((TextView) findViewById(R.id.title)).setText(array.getText(1));
        array.recycle();
    }
}
