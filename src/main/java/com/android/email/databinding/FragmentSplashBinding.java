/*
 * Binds the splash layout, a FrameLayout with no referenced children, to a holder that carries
 * only the root view.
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

public final class FragmentSplashBinding implements ViewBinding {
    private final FrameLayout rootView;

    private FragmentSplashBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSplashBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentSplashBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean viewFlag) {
        // The parent provides layout parameters without attaching; addView attaches the root only
        // when viewFlag is true.
        View rootView = layoutInflater.inflate(R.layout.fragment_splash, viewGroup, false);
        if (viewFlag) {
            viewGroup.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentSplashBinding bind(@NonNull View rootView) {
        // With no children to look up, the only checks are for a null root and for the root's
        // type. requireNonNull reports a null root as a NullPointerException with the message
        // "rootView", and the FrameLayout cast on the next line throws ClassCastException for any
        // other root type.
        Objects.requireNonNull(rootView, "rootView");
        return new FragmentSplashBinding((FrameLayout) rootView);
    }
}
