// Stand-in for the Amazon PIM platform's icon view (served by no registry), the IconViewInterface that its
// layouts hold: one icon, a glyph (a string resource, shown as its text) or an image, in the colour given.
package com.amazon.pim.platform.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.pim.platform.api.IconViewInterface;

public class PlatIconView extends TextView implements IconViewInterface {
    public PlatIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setIconResources(int resId) {
        if ("string".equals(getResources().getResourceTypeName(resId))) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setText(resId);
        } else {
            setText(null);
            setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    @Override
    public void updateIconColor(int color) {
        setTextColor(color);
        setCompoundDrawableTintList(ColorStateList.valueOf(color));
    }
}
