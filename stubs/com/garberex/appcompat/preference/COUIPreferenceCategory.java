// Stand-in for COUI's COUIPreferenceCategory (vendor UI library, served by no registry): a preference category whose
// header can show a text and an icon on its end; a tap on them goes to the widget click listener.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class COUIPreferenceCategory extends PreferenceCategory {
    private CharSequence textInRight;
    private int iconInRight;
    private View.OnClickListener widgetLayoutClickListener;

    public COUIPreferenceCategory(Context context) {
        super(context);
    }

    public COUIPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextInRight(CharSequence text) {
        textInRight = text;
        notifyChanged();
    }

    public void setIconInRight(int iconRes) {
        iconInRight = iconRes;
        notifyChanged();
    }

    public void setWidgetLayoutClickListener(View.OnClickListener listener) {
        widgetLayoutClickListener = listener;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (textInRight == null && iconInRight == 0) return;
        AssignmentViews.bind(holder, textInRight);
        View frame = holder.findViewById(android.R.id.widget_frame);
        TextView text = frame.findViewWithTag(AssignmentViews.class);
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, iconInRight, 0);
        text.setOnClickListener(widgetLayoutClickListener);
    }
}
