package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.NewTextView;

/**
 * Holds the views of the preference_actionbar_view layout. Once bind returns, every field is
 * non-null.
 */
public final class PreferenceActionbarViewBinding implements ViewBinding {
    public final ImageButton actionbarBack;
    public final NewTextView actionbarTitle;
    private final ConstraintLayout rootView;

    private PreferenceActionbarViewBinding(ConstraintLayout rootView, ImageButton actionbarBack, NewTextView actionbarTitle) {
        this.rootView = rootView;
        this.actionbarBack = actionbarBack;
        this.actionbarTitle = actionbarTitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PreferenceActionbarViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is always inflated unattached, so the parent only supplies layout params. When
     * attachToParent is true the view is then added, and viewGroup must be non-null or addView
     * throws.
     */
    public static PreferenceActionbarViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.preference_actionbar_view, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static PreferenceActionbarViewBinding bind(View view) {
        // id tracks the id being looked up, so the exception names the first missing view. Ids
        // after the missing one are never checked.
        int id = R.id.actionbar_back;
        ImageButton actionbarBack = (ImageButton) view.findViewById(R.id.actionbar_back);
        if (actionbarBack != null) {
            id = R.id.actionbar_title;
            NewTextView actionbarTitle = (NewTextView) view.findViewById(R.id.actionbar_title);
            if (actionbarTitle != null) {
                // Throws ClassCastException if the layout root is not a ConstraintLayout.
                return new PreferenceActionbarViewBinding((ConstraintLayout) view, actionbarBack, actionbarTitle);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
