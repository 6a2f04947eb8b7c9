/*
 * Binds the common toolbar layout, whose root is an AppBarLayout, and exposes its toolbar, divider
 * and split image as fields. Both inflate overloads end in bind, which looks up each required
 * child in turn and throws if any is absent, so a returned binding always has every field set.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.email.R;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

public final class CommonToolbarLayoutBinding implements ViewBinding {
    /**
     * The same object as appBarLayout; bind passes the cast root for both.
     */
    @NonNull
    private final AppBarLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final COUIToolbar toolbar;

    @NonNull
    public final View dividerToolbar;

    @NonNull
    public final ImageView ivSplit;

    private CommonToolbarLayoutBinding(@NonNull AppBarLayout rootView,
            @NonNull AppBarLayout appBarLayout, @NonNull COUIToolbar toolbar,
            @NonNull View dividerToolbar, @NonNull ImageView ivSplit) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
        this.dividerToolbar = dividerToolbar;
        this.ivSplit = ivSplit;
    }

    @Override
    @NonNull
    public AppBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the AppBarLayout itself, which bind
        // casts; attaching happens afterwards and needs a non-null parent.
        View root = inflater.inflate(R.layout.common_toolbar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonToolbarLayoutBinding bind(@NonNull View rootView) {
        // Throws ClassCastException if the layout's root is not an AppBarLayout.
        AppBarLayout appBarLayout = (AppBarLayout) rootView;

        int id;
        // id is set before each lookup, so breaking out of this block leaves it holding the first
        // child that was not found.
        missingId: {
            id = R.id.common_toolbar;
            COUIToolbar toolbar = (COUIToolbar) ViewBindings.findChildViewById(rootView, R.id.common_toolbar);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.divider_toolbar;
            View dividerToolbar = ViewBindings.findChildViewById(rootView, R.id.divider_toolbar);
            if (dividerToolbar == null) {
                break missingId;
            }

            id = R.id.iv_split;
            ImageView ivSplit = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_split);
            if (ivSplit == null) {
                break missingId;
            }

            return new CommonToolbarLayoutBinding(appBarLayout, appBarLayout, toolbar,
                    dividerToolbar, ivSplit);
        }
        // Example: if divider_toolbar is absent, id holds that resource and the message names it,
        // even though the toolbar was found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
