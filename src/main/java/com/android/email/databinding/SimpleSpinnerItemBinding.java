/*
 * Wraps the simple_spinner_item layout, whose root view is a TextView held as both the root and
 * text1. No child is looked up, so bind needs only a non-null view of that type.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class SimpleSpinnerItemBinding implements ViewBinding {
    private final TextView rootView;
    public final TextView text1;

    private SimpleSpinnerItemBinding(TextView rootView, TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @Override
    public TextView getRoot() {
        return this.rootView;
    }

    public static SimpleSpinnerItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflation is unattached, so viewGroup may be null unless attachToParent is true.
     */
    public static SimpleSpinnerItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.simple_spinner_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * A null view fails here with the message rootView, and a view that is not a TextView fails at
     * the cast with ClassCastException.
     */
    public static SimpleSpinnerItemBinding bind(View view) {
        Objects.requireNonNull(view, "rootView");
        TextView text1 = (TextView) view;
        return new SimpleSpinnerItemBinding(text1, text1);
    }
}
