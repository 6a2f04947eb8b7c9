/*
 * Gives typed access to the views of the attach_actionbar_view layout, a RelativeLayout root
 * holding two TextViews and two ImageViews. inflate builds the tree and passes its root to bind.
 * bind resolves the four children by id in a fixed order and returns a binding only when all four
 * are present.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * Binding class of View : attach_actionbar_view
 */
public final class AttachActionbarViewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView abSubtitle;
    @NonNull
    public final TextView abTitle;
    @NonNull
    public final ImageView icHome;
    @NonNull
    public final ImageView sortImgAttachment;

    private AttachActionbarViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView abSubtitle,
            @NonNull TextView abTitle, @NonNull ImageView icHome,
            @NonNull ImageView sortImgAttachment) {
        this.rootView = rootView;
        this.abSubtitle = abSubtitle;
        this.abTitle = abTitle;
        this.icHome = icHome;
        this.sortImgAttachment = sortImgAttachment;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachActionbarViewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params generated from a container, and nothing
        // is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachActionbarViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.attach_actionbar_view, parent, false);
        if (attachToParent) {
            // Adding here, rather than through inflate's own attach flag, keeps root pointing at
            // the layout's RelativeLayout, which bind casts.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachActionbarViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ab_subtitle;
            TextView abSubtitle = rootView.findViewById(id);
            if (abSubtitle == null) {
                break missingId;
            }

            id = R.id.ab_title;
            TextView abTitle = rootView.findViewById(id);
            if (abTitle == null) {
                break missingId;
            }

            id = R.id.ic_home;
            ImageView icHome = rootView.findViewById(id);
            if (icHome == null) {
                break missingId;
            }

            id = R.id.sort_img_attachment;
            ImageView sortImgAttachment = rootView.findViewById(id);
            if (sortImgAttachment == null) {
                break missingId;
            }

            // The cast assumes bind was given this layout's root; any other view type fails with
            // ClassCastException after the lookups succeed.
            return new AttachActionbarViewBinding((RelativeLayout) rootView, abSubtitle, abTitle,
                    icHome, sortImgAttachment);
        }
        // Reached only by a break, when id is the first of the four lookups that returned null;
        // the resource name of that id goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
