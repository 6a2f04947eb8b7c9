/*
 * ImageView that builds an IconFontDrawable from the icf_icon, icf_color and icf_size attributes
 * and shows it with CENTER_INSIDE scaling. In edit mode it returns before reading the attributes,
 * and without icf_icon no drawable is set.
 */
package com.meizu.iconfont.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IconFontImageView extends ImageView {
    private int iconColor = 0;
    private int iconSize = -1;
    private IconFontDrawable iconDrawable;
    public IconFontImageView(Context context) {
        this(context, null);
    }

    public IconFontImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.IconFontImageView, defStyle, 0);
        String icon = arr.getString(R.styleable.IconFontImageView_icf_icon);
        // An absent icf_color yields -1, which is opaque white as an ARGB int, so only an explicit
        // 0 skips setIconColor.
        this.iconColor = arr.getColor(R.styleable.IconFontImageView_icf_color,-1);

        // Read in pixels, with 24 as the fallback, and passed unchanged to setIconSize.
        this.iconSize = arr.getDimensionPixelSize(R.styleable.IconFontImageView_icf_size,24);
        arr.recycle();


        this.setScaleType(ScaleType.CENTER_INSIDE);

        if (icon == null) return;
        this.iconDrawable = new IconFontDrawable(context, icon);
        if(iconColor != 0) {
            iconDrawable.setIconColor(iconColor);
        }
        if(iconSize != -1) {
            iconDrawable.setIconSize(iconSize);
        }
        iconDrawable.setBounds(0, 0, 100,100);
        this.setImageDrawable(iconDrawable);
    }
}
