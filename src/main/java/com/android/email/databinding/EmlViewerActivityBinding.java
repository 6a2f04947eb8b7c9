/*
 * Wraps the eml_viewer_activity layout, whose root is a FrameLayout with no required children, so
 * binding needs no ID lookups. inflate builds the layout and passes the root to bind, and bind
 * only checks for null and casts the root.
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

public final class EmlViewerActivityBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    public final FrameLayout emlRoot;

    private EmlViewerActivityBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout emlRoot) {
        this.rootView = rootView;
        this.emlRoot = emlRoot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmlViewerActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EmlViewerActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.eml_viewer_activity, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmlViewerActivityBinding bind(@NonNull View rootView) {
        // Rejects a null root with a NullPointerException whose message is "rootView"; without
        // this check the cast below would let null through, because casting null succeeds in Java.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // emlRoot is the root itself, so emlRoot and getRoot return the same FrameLayout.
        FrameLayout emlRoot = (FrameLayout) rootView;

        return new EmlViewerActivityBinding((FrameLayout) rootView, emlRoot);
    }
}
