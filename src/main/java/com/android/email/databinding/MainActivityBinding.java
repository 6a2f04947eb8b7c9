/*
 * Binds the main_activity layout: a FrameLayout root, also exposed as container, and one required
 * FragmentContainerView found by ID. inflate creates the layout and passes its root to bind. bind
 * casts the root, looks up the fragment container, and throws with the missing ID's name if the
 * container is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class MainActivityBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    public final FrameLayout container;

    public final FragmentContainerView navHostFragment;

    private MainActivityBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
                                @NonNull FragmentContainerView navHostFragment) {
        this.rootView = rootView;
        this.container = container;
        this.navHostFragment = navHostFragment;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view as the layout root for bind; a
        // parent, when given, still supplies layout params.
        View root = inflater.inflate(R.layout.main_activity, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainActivityBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The cast runs before any lookup, so a root that is not a FrameLayout fails with
            // ClassCastException even when nav_host_fragment is present.
            FrameLayout container = (FrameLayout) rootView;

            // Only lookup in this method; if it fails, id still holds this value when control
            // reaches the exception.
            id = R.id.nav_host_fragment;
            FragmentContainerView navHostFragment = rootView.findViewById(id);
            if (navHostFragment == null) {
                break missingId;
            }

            return new MainActivityBinding((FrameLayout) rootView, container, navHostFragment);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
