/*
 * Binds the from_item layout, whose root is itself the TextView exposed as spinnerAccountName, so
 * bind needs no lookups and cannot fail on a missing child. inflate builds the layout and passes
 * its root to bind.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FromItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView spinnerAccountName;

    private FromItemBinding(@NonNull TextView rootView, @NonNull TextView spinnerAccountName) {
        this.rootView = rootView;
        this.spinnerAccountName = spinnerAccountName;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static FromItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FromItemBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.from_item, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FromItemBinding bind(@NonNull View rootView) {
        // A null root is rejected here with the message "rootView"; a root that is not a TextView
        // fails the casts below with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Same object as the root, so changes made through this field and through getRoot affect
        // one view.
        TextView spinnerAccountName = (TextView) rootView;

        return new FromItemBinding((TextView) rootView, spinnerAccountName);
    }
}
