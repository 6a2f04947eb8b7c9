/*
 * Binds a layout whose root is itself the checkbox. No child lookups are needed, so bind only
 * rejects null and casts the root. The single public field and the private root therefore refer to
 * the same CheckBox object.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class BillSettingCheckboxBinding implements ViewBinding {

    @NonNull
    private final CheckBox rootView;

    /**
     * Always the same object as the root, because bind passes the one cast view for both.
     */
    @NonNull
    public final CheckBox billSettingCheckbox;

    private BillSettingCheckboxBinding(@NonNull CheckBox rootView,
            @NonNull CheckBox billSettingCheckbox) {
        this.rootView = rootView;
        this.billSettingCheckbox = billSettingCheckbox;
    }

    @Override
    @NonNull
    public CheckBox getRoot() {
        return rootView;
    }

    @NonNull
    public static BillSettingCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BillSettingCheckboxBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bill_setting_checkbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BillSettingCheckboxBinding bind(@NonNull View rootView) {
        // An explicit null check replaces the per-ID lookups other bindings use, since no child is
        // searched for.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the given view is not a CheckBox.
        CheckBox billSettingCheckbox = (CheckBox) rootView;

        return new BillSettingCheckboxBinding((CheckBox) rootView, billSettingCheckbox);
    }
}
