/*
 * Inflates a title layout into this RelativeLayout and fills its two text views from XML
 * attributes when constructed. initViews must inflate before it looks up the views, and the
 * setters write both the text and the content description so screen readers announce what is
 * shown.
 */
package com.velberia.mail.compose;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;

/**
 * Header with a title and a sub title, inflated from compose_event_title and filled from the
 * R.styleable.ComposeTitle attributes in the layout XML.
 */
public class ComposeTitle extends RelativeLayout {

    /**
     * Set only by initViews; stays null if the inflated layout lacks the id, and the setters then
     * do nothing.
     */
    private TextView titleView;
    private TextView subTitleView;

    public ComposeTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        initViews(attrs, 0, 0);
    }

    private void initViews(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Attaches the layout's children to this view, so the findViewById calls below can find
        // them.
        inflate(getContext(), R.layout.compose_event_title, this);
        titleView = (TextView) findViewById(R.id.legacy_title);
        subTitleView = (TextView) findViewById(R.id.sub_title);

        // Without attributes both views keep whatever text the inflated layout gives them.
        if (attrs != null) {
            Resources.Theme myTheme = getContext().getTheme();
            TypedArray customAttributes = myTheme.obtainStyledAttributes(attrs,
                    R.styleable.ComposeTitle, defStyleAttr, defStyleRes);
            try {
                // attribute indices: 2 title, 1 sub title, 0 drawable shown after the sub title
                String title = customAttributes.getString(2);
                String subTitle = customAttributes.getString(1);
                Drawable drawable = customAttributes.getDrawable(0);
                setTitle(title);
                setSubTitle(subTitle);

                // Placed in the end slot, which is the right side in left-to-right layouts, at the
                // drawable's own size.
                if (drawable != null) {
                    subTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            drawable, null);
                }

            } finally {
                // In finally so the TypedArray is recycled even when reading an attribute throws.
                customAttributes.recycle();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setSubTitle(String title) {

        if (subTitleView != null) {
            subTitleView.setText(title);
            subTitleView.setContentDescription(title);
        }

    }

    public void setTitle(String title) {

        if ( titleView!=null ){
            titleView.setText(title);
            titleView.setContentDescription(title);
        }
    }

}
