/*
 * Binds the bcontact_list layout, a FrameLayout root holding an AlphabetIndexer, a miuix
 * RecyclerView and a FrameLayout. inflate produces the tree and calls bind. bind checks each child
 * by id in order and returns a binding with all four references set.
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

import miuix.miuixbasewidget.widget.AlphabetIndexer;
import miuix.recyclerview.widget.RecyclerView;

/**
 * Binding class of View : bcontact_list
 */
public final class BcontactListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final AlphabetIndexer alphabetIndexer;
    @NonNull
    public final RecyclerView contactListTv;
    /**
     * Refers to the root itself, the same object as rootView.
     */
    @NonNull
    public final FrameLayout flBcontactList;
    @NonNull
    public final FrameLayout searchContainer;

    private BcontactListBinding(@NonNull FrameLayout rootView,
            @NonNull AlphabetIndexer alphabetIndexer, @NonNull RecyclerView contactListTv,
            @NonNull FrameLayout flBcontactList, @NonNull FrameLayout searchContainer) {
        this.rootView = rootView;
        this.alphabetIndexer = alphabetIndexer;
        this.contactListTv = contactListTv;
        this.flBcontactList = flBcontactList;
        this.searchContainer = searchContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BcontactListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BcontactListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so root is this layout's FrameLayout even when parent is given;
        // parent then only provides layout params.
        View root = inflater.inflate(R.layout.bcontact_list, parent, false);
        if (attachToParent) {
            // parent must be non-null here; attaching after inflation means bind still receives
            // the layout root.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BcontactListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.alphabet_indexer;
            AlphabetIndexer alphabetIndexer = rootView.findViewById(id);
            if (alphabetIndexer == null) {
                break missingId;
            }

            id = R.id.contact_list_tv;
            RecyclerView contactListTv = rootView.findViewById(id);
            if (contactListTv == null) {
                break missingId;
            }

            // The root becomes this field without a lookup, so a non-FrameLayout root throws
            // ClassCastException here, before search_container is checked.
            FrameLayout flBcontactList = (FrameLayout) rootView;

            id = R.id.search_container;
            FrameLayout searchContainer = rootView.findViewById(id);
            if (searchContainer == null) {
                break missingId;
            }

            return new BcontactListBinding((FrameLayout) rootView, alphabetIndexer, contactListTv,
                    flBcontactList, searchContainer);
        }
        // Only reached via break; id then holds whichever of alphabet_indexer, contact_list_tv or
        // search_container failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
