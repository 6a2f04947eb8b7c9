/*
 * Gives typed access to the debug_settings layout, whose whole tree is one FrameLayout. Both
 * inflate methods end in bind, which does no child lookup and stores the root in both fields.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class DebugSettingsBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    /**
     * Same object as rootView; bind assigns the root here rather than searching for a child.
     */
    @NonNull
    public final FrameLayout debugContent;

    private DebugSettingsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout debugContent) {
        this.rootView = rootView;
        this.debugContent = debugContent;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DebugSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DebugSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.debug_settings, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DebugSettingsBinding bind(@NonNull View rootView) {
        // There is no lookup that could fail, so a null root is rejected here with a
        // NullPointerException whose message is rootView.
        Objects.requireNonNull(rootView, "rootView");
        // A root of any class other than FrameLayout fails this cast with ClassCastException.
        FrameLayout frameLayout = (FrameLayout) rootView;
        return new DebugSettingsBinding(frameLayout, frameLayout);
    }
}
