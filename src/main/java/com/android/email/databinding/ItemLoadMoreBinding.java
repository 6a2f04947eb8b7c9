/*
 * Binds the load-more row layout: a ConstraintLayout with two TextViews and a WpsProgressBar, each
 * looked up by ID and each required. Both inflate overloads go through bind, so a row from either
 * path has passed the same checks.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class ItemLoadMoreBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView loadingInfo;

    public final TextView loadingText;

    public final WpsProgressBar loadingView;

    private ItemLoadMoreBinding(ConstraintLayout rootView, TextView loadingInfo,
        TextView loadingText, WpsProgressBar loadingView) {
        this.rootView = rootView;
        this.loadingInfo = loadingInfo;
        this.loadingText = loadingText;
        this.loadingView = loadingView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ItemLoadMoreBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, if given, only provides layout params. The row is attached by addView only when
     * attachToParent is true, and that needs a non-null parent.
     */
    public static ItemLoadMoreBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_load_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemLoadMoreBinding bind(View rootView) {
        int id;
        // The lookups run in the order loading_info, loading_text, loading_view. The first null
        // ends the block with id still set to that view's ID, and that ID's resource name goes
        // into the exception message.
        missingId:
        {
            id = R.id.loading_info;
            TextView loadingInfo = rootView.findViewById(id);
            if (loadingInfo == null) {
                break missingId;
            }

            id = R.id.loading_text;
            TextView loadingText = rootView.findViewById(id);
            if (loadingText == null) {
                break missingId;
            }

            id = R.id.loading_view;
            WpsProgressBar loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            // This cast runs after all three views were found. A root of another type fails with
            // ClassCastException rather than the missing-ID message.
            return new ItemLoadMoreBinding((ConstraintLayout) rootView, loadingInfo, loadingText,
                loadingView);
        }
        // Throws NullPointerException rather than returning null, so callers never receive a
        // binding with a required view absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
