/*
 * Binds a layout that exposes only its LinearLayout root, with no named child views. The inflate
 * overloads inflate it detached, optionally attach it, and call bind, which only checks for null
 * and casts.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FolderListCutOffLineDarkBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * The root is the only state, since the layout has no child view that the binding exposes.
     */
    private FolderListCutOffLineDarkBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FolderListCutOffLineDarkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FolderListCutOffLineDarkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.folder_list_cut_off_line_dark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FolderListCutOffLineDarkBinding bind(@NonNull View rootView) {
        // The only validation bind performs, because there are no child IDs to look up.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the supplied view is not a LinearLayout.
        return new FolderListCutOffLineDarkBinding((LinearLayout) rootView);
    }
}
