/*
 * Wraps the teaser_right_edge layout, whose root is a lone ImageView stored as both the root and
 * teaserRightEdge. inflate creates it, and bind only checks for null and casts, since there are no
 * children to look up.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class TeaserRightEdgeBinding implements ViewBinding {
    private final ImageView rootView;
    public final ImageView teaserRightEdge;

    private TeaserRightEdgeBinding(ImageView rootView, ImageView teaserRightEdge) {
        this.rootView = rootView;
        this.teaserRightEdge = teaserRightEdge;
    }

    @Override
    public ImageView getRoot() {
        return this.rootView;
    }

    public static TeaserRightEdgeBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * viewGroup may be null unless attachToParent is true, since it is only used for layout params
     * and for addView.
     */
    public static TeaserRightEdgeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.teaser_right_edge, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static TeaserRightEdgeBinding bind(View view) {
        // A null view gives NullPointerException with the message rootView; a view that is not an
        // ImageView gives ClassCastException.
        Objects.requireNonNull(view, "rootView");
        ImageView teaserRightEdge = (ImageView) view;
        return new TeaserRightEdgeBinding(teaserRightEdge, teaserRightEdge);
    }
}
