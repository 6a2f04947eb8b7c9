/*
 * Wraps the pad_account_setup_server layout, whose root is a ScrollView and which has no children
 * exposed as fields. inflate builds the view, optionally adds it to the parent, and hands the root
 * to bind, which only checks the root for null and casts it.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class PadAccountSetupServerBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    private PadAccountSetupServerBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static PadAccountSetupServerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PadAccountSetupServerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies LayoutParams here. It is added separately below, before bind
        // runs.
        View root = inflater.inflate(R.layout.pad_account_setup_server, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PadAccountSetupServerBinding bind(@NonNull View rootView) {
        // Casting null would succeed in Java, so without this check bind(null) would return a
        // binding whose getRoot is null. The check makes it fail at once with the message
        // "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A non-null root that is not a ScrollView throws ClassCastException here.
        return new PadAccountSetupServerBinding((ScrollView) rootView);
    }
}
