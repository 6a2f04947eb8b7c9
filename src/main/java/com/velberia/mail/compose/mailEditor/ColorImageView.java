/*
 * An AppCompatImageView that recolors itself from color state lists whenever its drawable state is
 * refreshed: one list drives the background color, the other a color filter over the image. The
 * constructor installs a selector list unless android:tag is no_selector, and releasing a press is
 * delayed by one message-queue pass.
 */
package com.velberia.mail.compose.mailEditor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.email.R;

public class ColorImageView extends AppCompatImageView {

    private ColorStateList backgroundColors;
    private ColorStateList selectorColors;

    public ColorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public void setBackgroundColorStateList(int backgroundStateListId) {
        // Resolves the id to a ColorStateList; like the ColorStateList setters, it takes effect at
        // the next refreshDrawableState.
        setBackgroundColorStateList(getResources().getColorStateList(backgroundStateListId));
    }

    public void setSelectorColorStateList(int selectorStateListId) {
        setSelectorColorStateList(getResources().getColorStateList(selectorStateListId));
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null && !"no_selector".equals(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag"))) {
            // The null namespace reads a plain selector_color attribute; when it is absent the
            // default resource id is used, and either goes through the int overload.
            setSelectorColorStateList(attrs.getAttributeResourceValue(null, "selector_color", R.drawable.color_imageview_selector));
        }
    }

    public void setBackgroundColorStateList(ColorStateList backgroundColors) {
        this.backgroundColors = backgroundColors;
    }

    public void setSelectorColorStateList(ColorStateList selectorColors) {
        this.selectorColors = selectorColors;
    }

    @Override
    public void refreshDrawableState() {
        // Colors are applied after super has refreshed the state, so they match the new state. A
        // state with no match resolves to 0.
        super.refreshDrawableState();
        if (backgroundColors != null) {
            int[] stateset = getDrawableState();
            int color = backgroundColors.getColorForState(stateset, 0);
            this.setBackgroundColor(color);
        }
        if (selectorColors != null) {
            int[] stateset = getDrawableState();
            int color = selectorColors.getColorForState(stateset, 0);
            this.setColorFilter(color);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // The release is posted, so the unpressed colors apply only after the current event
        // finishes and a quick tap still shows its pressed state; presses apply at once.
        if (!pressed) {
            post(new Runnable() {
                @Override
                public void run() {
                    ColorImageView.super.setPressed(false);
                }
            });
        } else {
            super.setPressed(pressed);
        }
    }

}
