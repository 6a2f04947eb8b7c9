package com.velberia.email.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Small helpers for the WPS screens' views.
 */
public class UiUtilities {

    /**
     * The arrow drawable beside a selector's text, with its bounds set so that
     * TextView.setCompoundDrawables shows it at its own size.
     */
    public static Drawable getRightArrowDrawable(Context context, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
