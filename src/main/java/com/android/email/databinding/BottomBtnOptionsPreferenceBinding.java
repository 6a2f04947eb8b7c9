/*
 * Binds the bottom_btn_options_preference layout, a RelativeLayout whose one required child is a
 * TextView with the platform id android.R.id.title. inflate builds the tree and calls bind, which
 * looks that view up and fails if it is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * Binding class of View : bottom_btn_options_preference
 */
public final class BottomBtnOptionsPreferenceBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView title;

    private BottomBtnOptionsPreferenceBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomBtnOptionsPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomBtnOptionsPreferenceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bottom_btn_options_preference, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomBtnOptionsPreferenceBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Uses the framework's title id rather than an app id, so the layout must declare its
            // text view with @android:id/title for the lookup to succeed.
            id = android.R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // Casts the root to RelativeLayout; any other root type throws ClassCastException.
            return new BottomBtnOptionsPreferenceBinding((RelativeLayout) rootView, title);
        }
        // For this framework id, getResourceName returns a name in the android package, and the
        // message reports that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
