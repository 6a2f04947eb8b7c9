/*
 * Binds one search-list row: a LinearLayout holding an ImageView and a TextView, both required.
 * The inflate overloads build the row and pass it to bind, which resolves the two children by ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ItemSearchListviewBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView ivItemDelete;

    public final TextView tvItemSearch;

    /**
     * The constructor is private, so every instance comes from bind with both children already
     * found.
     */
    private ItemSearchListviewBinding(LinearLayout rootView, ImageView ivItemDelete,
        TextView tvItemSearch) {
        this.rootView = rootView;
        this.ivItemDelete = ivItemDelete;
        this.tvItemSearch = tvItemSearch;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemSearchListviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemSearchListviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        // attachToRoot is false so the returned view is the row root that bind casts, not the
        // parent.
        View root = inflater.inflate(R.layout.item_search_listview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemSearchListviewBinding bind(View rootView) {
        int id;
        // The delete image is checked before the text. If both are missing, only iv_item_delete
        // appears in the message.
        missingId:
        {
            id = R.id.iv_item_delete;
            ImageView ivItemDelete = rootView.findViewById(id);
            if (ivItemDelete == null) {
                break missingId;
            }

            id = R.id.tv_item_search;
            TextView tvItemSearch = rootView.findViewById(id);
            if (tvItemSearch == null) {
                break missingId;
            }

            // A root that is not a LinearLayout fails this cast with ClassCastException, after
            // both children were found.
            return new ItemSearchListviewBinding((LinearLayout) rootView, ivItemDelete, tvItemSearch);
        }
        // getResourceName gives the ID in package:type/entry form, for example one ending in
        // id/iv_item_delete.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
