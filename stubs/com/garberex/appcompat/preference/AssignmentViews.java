// Part of the COUI preference stand-ins (vendor UI library, served by no registry): shows a preference's
// "assignment" (its current value) as a text in the row's widget frame.
package com.garberex.appcompat.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

final class AssignmentViews {
    private AssignmentViews() {
    }

    static void bind(PreferenceViewHolder holder, CharSequence assignment) {
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) return;
        ViewGroup widgetFrame = (ViewGroup) frame;
        TextView text = widgetFrame.findViewWithTag(AssignmentViews.class);
        if (text == null) {
            text = new TextView(widgetFrame.getContext());
            text.setTag(AssignmentViews.class);
            widgetFrame.addView(text, 0);
        }
        text.setText(assignment);
        widgetFrame.setVisibility(View.VISIBLE);
    }
}
