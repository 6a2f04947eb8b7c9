/*
 * Preference built with the button preference style attribute as its default style, so theme
 * values for that attribute shape it; binding adds nothing beyond the base class.
 */
package com.norvavio.mail.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.email.R;

public class CustomButtonPreference extends Preference {
    public CustomButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.buttonPreferenceStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }
}
