/*
 * Wraps a layout whose root is itself a single TextView, which is kept as both the root and
 * textRight. inflate builds the view from the preference_widget_imge layout and hands it to bind,
 * which looks up no ids and only checks for null before casting.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class PreferenceWidgetImgeBinding implements ViewBinding {
    private final TextView rootView;
    public final TextView textRight;

    private PreferenceWidgetImgeBinding(TextView rootView, TextView textRight) {
        this.rootView = rootView;
        this.textRight = textRight;
    }

    @Override
    public TextView getRoot() {
        return this.rootView;
    }

    public static PreferenceWidgetImgeBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is inflated unattached, so viewGroup only supplies layout params here; when
     * attachToParent is true it must be non-null because addView is called on it.
     */
    public static PreferenceWidgetImgeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.preference_widget_imge, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static PreferenceWidgetImgeBinding bind(View view) {
        Objects.requireNonNull(view, "rootView");
        TextView textRight = (TextView) view;
        return new PreferenceWidgetImgeBinding(textRight, textRight);
    }
}
