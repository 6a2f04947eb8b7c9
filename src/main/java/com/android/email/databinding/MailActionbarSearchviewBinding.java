/*
 * Binds the mail_actionbar_searchview layout, whose root is a SearchView that is also exposed as
 * searchLayout. No child is looked up by ID, so binding only checks for null and casts. inflate
 * builds the layout, optionally attaches it, and passes the root to bind.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class MailActionbarSearchviewBinding implements ViewBinding {
    @NonNull
    private final SearchView rootView;

    public final SearchView searchLayout;

    private MailActionbarSearchviewBinding(@NonNull SearchView rootView,
                                           @NonNull SearchView searchLayout) {
        this.rootView = rootView;
        this.searchLayout = searchLayout;
    }

    @Override
    @NonNull
    public SearchView getRoot() {
        return rootView;
    }

    @NonNull
    public static MailActionbarSearchviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MailActionbarSearchviewBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the SearchView root itself, which bind casts.
        View root = inflater.inflate(R.layout.mail_actionbar_searchview, parent, false);
        // Requires a non-null parent when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MailActionbarSearchviewBinding bind(@NonNull View rootView) {
        // A null root throws NullPointerException naming "rootView"; a root that is not a
        // SearchView throws ClassCastException at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        SearchView searchLayout = (SearchView) rootView;

        return new MailActionbarSearchviewBinding((SearchView) rootView, searchLayout);
    }
}
