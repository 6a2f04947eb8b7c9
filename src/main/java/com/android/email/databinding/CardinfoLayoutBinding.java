/*
 * Binds the cardinfo_layout layout, a LinearLayout root holding a TextView and two FrameLayouts.
 * inflate creates the tree and calls bind, which resolves card_info_content, card_info_footer and
 * card_info_title by id in that order. bind constructs the binding once all three are found and
 * otherwise throws naming the first missing id.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * Binding class of View : cardinfo_layout
 */
public final class CardinfoLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout cardInfoContent;
    @NonNull
    public final FrameLayout cardInfoFooter;
    @NonNull
    public final TextView cardInfoTitle;

    private CardinfoLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout cardInfoContent, @NonNull FrameLayout cardInfoFooter,
            @NonNull TextView cardInfoTitle) {
        this.rootView = rootView;
        this.cardInfoContent = cardInfoContent;
        this.cardInfoFooter = cardInfoFooter;
        this.cardInfoTitle = cardInfoTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Creates the tree without a parent, so nothing is attached and the root has no parent-derived
     * layout params.
     */
    @NonNull
    public static CardinfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardinfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the LinearLayout root; passing true would
        // return parent instead and break the cast in bind.
        View root = inflater.inflate(R.layout.cardinfo_layout, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardinfoLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.card_info_content;
            FrameLayout cardInfoContent = rootView.findViewById(id);
            if (cardInfoContent == null) {
                break missingId;
            }

            id = R.id.card_info_footer;
            FrameLayout cardInfoFooter = rootView.findViewById(id);
            if (cardInfoFooter == null) {
                break missingId;
            }

            id = R.id.card_info_title;
            TextView cardInfoTitle = rootView.findViewById(id);
            if (cardInfoTitle == null) {
                break missingId;
            }

            return new CardinfoLayoutBinding((LinearLayout) rootView, cardInfoContent,
                    cardInfoFooter, cardInfoTitle);
        }
        // Thrown instead of returning a binding with null fields, so callers can use every public
        // field without null checks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
