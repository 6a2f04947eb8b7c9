/*
 * Binds the my_preference_value_item layout: a LinearLayout root and four required children. Two
 * children use IDs from the app's own resources and two use platform IDs from android.R, so the
 * layout must declare both kinds. inflate builds the layout and passes its root to bind, which
 * finds each child in order and throws on the first one missing, naming it.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class MyPreferenceValueItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView arrowRight;

    @NonNull
    public final TextView summary;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView valueRight;

    private MyPreferenceValueItemBinding(@NonNull LinearLayout rootView,
                                         @NonNull ImageView arrowRight, @NonNull TextView summary,
                                         @NonNull TextView title, @NonNull TextView valueRight) {
        this.rootView = rootView;
        this.arrowRight = arrowRight;
        this.summary = summary;
        this.title = title;
        this.valueRight = valueRight;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyPreferenceValueItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyPreferenceValueItemBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false so that bind receives the layout root; the parent, if any, still
        // supplies layout params.
        View root = inflater.inflate(R.layout.my_preference_value_item, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyPreferenceValueItemBinding bind(@NonNull View rootView) {
        // Updated before every lookup so the exception below can name whichever view was not
        // found.
        int id;
        missingId:
        {
            id = R.id.arrow_right;
            ImageView arrowRight = rootView.findViewById(id);
            if (arrowRight == null) {
                break missingId;
            }

            // Platform ID rather than an app ID; if this view were missing, getResourceName would
            // report it under the android package.
            id = android.R.id.summary;
            TextView summary = rootView.findViewById(id);
            if (summary == null) {
                break missingId;
            }

            id = android.R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.value_right;
            TextView valueRight = rootView.findViewById(id);
            if (valueRight == null) {
                break missingId;
            }

            // The cast runs only after all four lookups pass; a root that is not a LinearLayout
            // throws ClassCastException here.
            return new MyPreferenceValueItemBinding((LinearLayout) rootView, arrowRight, summary,
                    title, valueRight);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
