/*
 * Binds the slide_account_list layout, a ConstraintLayout root holding a ListView with id
 * listView. inflate creates the view tree and passes it to bind, which finds the list and stores
 * it with the root; bind can also be called directly on a view that is already inflated.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class SlideAccountListBinding implements ViewBinding {
    public final ListView listView;
    private final ConstraintLayout rootView;

    private SlideAccountListBinding(ConstraintLayout rootView, ListView listView) {
        this.rootView = rootView;
        this.listView = listView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static SlideAccountListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflation never attaches directly. A true attachToParent adds the view to viewGroup, which
     * must then be non-null.
     */
    public static SlideAccountListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.slide_account_list, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Only one child is required, so no running id is kept: a missing listView throws
     * NullPointerException naming R.id.listView, and the root is cast to ConstraintLayout only
     * after the list is found.
     */
    public static SlideAccountListBinding bind(View view) {
        ListView listView = (ListView) view.findViewById(R.id.listView);
        if (listView != null) {
            return new SlideAccountListBinding((ConstraintLayout) view, listView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.listView)));
    }
}
