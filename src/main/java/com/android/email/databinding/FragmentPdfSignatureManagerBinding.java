/*
 * Binds the signature-manager layout, a ConstraintLayout with one RecyclerView, to a typed holder.
 * Both inflate overloads end in bind, which requires the list and casts the root.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FragmentPdfSignatureManagerBinding implements ViewBinding {
    @NonNull
    public final RecyclerView transformList;
    private final ConstraintLayout rootView;

    private FragmentPdfSignatureManagerBinding(ConstraintLayout rootView, RecyclerView transformList) {
        this.rootView = rootView;
        this.transformList = transformList;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPdfSignatureManagerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentPdfSignatureManagerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean viewFlag) {
        // Inflating against the parent without attaching gives the root the parent's layout
        // parameters; the explicit addView attaches it only when viewFlag is true.
        View rootView = layoutInflater.inflate(R.layout.fragment_pdf_signature_manager, viewGroup, false);
        if (viewFlag) {
            viewGroup.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentPdfSignatureManagerBinding bind(@NonNull View rootView) {
        RecyclerView view = rootView.findViewById(R.id.transform_list);
        // With only one required child there is no running id; the missing-view message always
        // names transform_list.
        if (view == null) {
            String id = rootView.getResources().getResourceName(R.id.transform_list);
            throw new NullPointerException("Missing required view with ID: ".concat(id));
        }
        // The root must be a ConstraintLayout, or this cast throws ClassCastException.
        return new FragmentPdfSignatureManagerBinding((ConstraintLayout) rootView, view);
    }
}
