// Stand-in for Flyme's com.meizu.common.widget.ContentToastLayout (Meizu's UI library, served by no registry): the
// content of a slide notice, a text with an action icon after it.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContentToastLayout extends LinearLayout {
    private final TextView mText;
    private final ImageView mActionIcon;

    public ContentToastLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mText = new TextView(context);
        mActionIcon = new ImageView(context);
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mActionIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setActionIcon(Drawable icon) {
        mActionIcon.setImageDrawable(icon);
    }
}
