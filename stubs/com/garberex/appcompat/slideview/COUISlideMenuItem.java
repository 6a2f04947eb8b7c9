// Stand-in for COUI's COUISlideMenuItem (vendor UI library, served by no registry): one action (icon and text)
// behind a slid list item.
package com.garberex.appcompat.slideview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class COUISlideMenuItem {
    private final Context context;
    private Drawable icon;
    private CharSequence text;

    public COUISlideMenuItem(Context context, Drawable icon) {
        this.context = context;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setText(int textRes) {
        this.text = context.getString(textRes);
    }
}
