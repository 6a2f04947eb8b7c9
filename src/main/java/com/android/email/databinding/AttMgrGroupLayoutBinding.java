/*
 * Wraps the att_mgr_group_layout view tree in an object holding typed references to its views.
 * Either inflate overload builds the tree and passes its root to bind, which looks up each
 * required child by id, checks that it exists and hands them all to the private constructor. bind
 * can also be called directly on a tree inflated elsewhere. A missing child makes bind throw
 * rather than return a partly filled binding.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.email.mail.attachment.AttachmentItemView;
import com.velberia.email.mail.attachment.SwipeAttachmentItemView;

/**
 * Binding class of View : att_mgr_group_layout
 */
public final class AttMgrGroupLayoutBinding implements ViewBinding {
    /**
     * Same object as itemContainer; it is kept as its own field so getRoot can return it under the
     * ViewBinding contract.
     */
    @NonNull
    private final SwipeAttachmentItemView rootView;
    @NonNull
    public final AttachmentItemView attachmentContainer;
    @NonNull
    public final ImageView attachmentDelete;
    @NonNull
    public final ImageView attachmentMail;
    @NonNull
    public final SwipeAttachmentItemView itemContainer;
    @NonNull
    public final LinearLayout mailContainer;

    private AttMgrGroupLayoutBinding(@NonNull SwipeAttachmentItemView rootView,
            @NonNull AttachmentItemView attachmentContainer, @NonNull ImageView attachmentDelete,
            @NonNull ImageView attachmentMail, @NonNull SwipeAttachmentItemView itemContainer,
            @NonNull LinearLayout mailContainer) {
        this.rootView = rootView;
        this.attachmentContainer = attachmentContainer;
        this.attachmentDelete = attachmentDelete;
        this.attachmentMail = attachmentMail;
        this.itemContainer = itemContainer;
        this.mailContainer = mailContainer;
    }

    @Override
    @NonNull
    public SwipeAttachmentItemView getRoot() {
        return rootView;
    }

    @NonNull
    public static AttMgrGroupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttMgrGroupLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still lets parent supply layout params, and it makes
        // inflate return the layout's own root rather than parent, which bind needs. parent must
        // be non-null when attachToParent is true, since addView is then called on it.
        View root = inflater.inflate(R.layout.att_mgr_group_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttMgrGroupLayoutBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the last id looked up, so after a break it names the first missing view
        // in lookup order.
        missingId: {
            id = R.id.attachment_container;
            AttachmentItemView attachmentContainer = rootView.findViewById(id);
            if (attachmentContainer == null) {
                break missingId;
            }

            id = R.id.attachment_delete;
            ImageView attachmentDelete = rootView.findViewById(id);
            if (attachmentDelete == null) {
                break missingId;
            }

            id = R.id.attachment_mail;
            ImageView attachmentMail = rootView.findViewById(id);
            if (attachmentMail == null) {
                break missingId;
            }

            // The root itself carries this id, so it is cast rather than searched for; a root of
            // another type throws ClassCastException here.
            SwipeAttachmentItemView itemContainer = (SwipeAttachmentItemView) rootView;

            id = R.id.mail_container;
            LinearLayout mailContainer = rootView.findViewById(id);
            if (mailContainer == null) {
                break missingId;
            }

            return new AttMgrGroupLayoutBinding((SwipeAttachmentItemView) rootView,
                    attachmentContainer, attachmentDelete, attachmentMail, itemContainer,
                    mailContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
