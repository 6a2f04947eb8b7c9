/*
 * Binds the folder-choose layout to a typed holder that exposes its single RecyclerView and its
 * LinearLayout root. Both inflate overloads inflate the layout and pass the result to bind, which
 * looks up the list and throws at once if it is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FragmentEmailFilterFolderChooseBinding implements ViewBinding {
    @NonNull
    public final RecyclerView rvFolderChoose;

    private final LinearLayout rootView;

    private FragmentEmailFilterFolderChooseBinding(LinearLayout rootView, RecyclerView rvFolderChoose) {
        this.rootView = rootView;
        this.rvFolderChoose = rvFolderChoose;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEmailFilterFolderChooseBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentEmailFilterFolderChooseBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean viewFlag) {
        // The parent is passed only so the root gets the parent's layout parameters. attachToRoot
        // is false, so attaching happens in the explicit addView call, and only when viewFlag is
        // true.
        View rootView = layoutInflater.inflate(R.layout.fragment_email_filter_folder_choose, viewGroup, false);
        if (viewFlag) {
            viewGroup.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentEmailFilterFolderChooseBinding bind(@NonNull View rootView) {
        RecyclerView view = rootView.findViewById(R.id.rv_folder_choose);
        // A missing list is reported as a NullPointerException whose message is the fixed prefix
        // followed by the full entry name from getResourceName.
        if (view == null) {
            String id = rootView.getResources().getResourceName(R.id.rv_folder_choose);
            throw new NullPointerException("Missing required view with ID: ".concat(id));
        }
        // The layout's top element must be a LinearLayout; any other root type throws
        // ClassCastException here.
        return new FragmentEmailFilterFolderChooseBinding((LinearLayout) rootView, view);
    }
}
