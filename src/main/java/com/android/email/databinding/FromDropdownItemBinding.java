/*
 * Binds the from_dropdown_item layout: a LinearLayout root plus one required TextView found by ID.
 * inflate creates the layout, optionally attaches it to a parent, and passes the root to bind,
 * which throws if the TextView cannot be found, so a binding that is returned never holds a null
 * field.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FromDropdownItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView spinnerAccountName;

    private FromDropdownItemBinding(@NonNull LinearLayout rootView,
                                    @NonNull TextView spinnerAccountName) {
        this.rootView = rootView;
        this.spinnerAccountName = spinnerAccountName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FromDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FromDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the returned view is the layout root and not the parent; a
        // parent, when given, still supplies layout params.
        View root = inflater.inflate(R.layout.from_dropdown_item, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FromDropdownItemBinding bind(@NonNull View rootView) {
        int id;
        // When the lookup fails, control breaks out here and falls to the exception, with id still
        // set to the ID that was not found.
        missingId:
        {
            id = R.id.spinner_account_name;
            TextView spinnerAccountName = rootView.findViewById(id);
            if (spinnerAccountName == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other type fails this cast with
            // ClassCastException.
            return new FromDropdownItemBinding((LinearLayout) rootView, spinnerAccountName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
