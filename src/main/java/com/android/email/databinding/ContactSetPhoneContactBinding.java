/*
 * Keeps typed references to the views of the contact_set_phone_contact layout: its RelativeLayout
 * root, an ImageView and a CustomQuickContactBadge. inflate turns the layout into a view tree and
 * hands its root to bind, and bind can also be called directly on a tree that is already inflated.
 * bind looks up each child by id and throws a NullPointerException naming the first id it cannot
 * find.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.CustomQuickContactBadge;

public final class ContactSetPhoneContactBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView arrowRight;

    @NonNull
    public final CustomQuickContactBadge contactEditContactBadge;

    private ContactSetPhoneContactBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView arrowRight, @NonNull CustomQuickContactBadge contactEditContactBadge) {
        this.rootView = rootView;
        this.arrowRight = arrowRight;
        this.contactEditContactBadge = contactEditContactBadge;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContactSetPhoneContactBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContactSetPhoneContactBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With a parent and attachToRoot false, the inflater builds the root's layout params from
        // the parent but does not attach it. Attaching is done by hand below, so attachToParent
        // true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.contact_set_phone_contact, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContactSetPhoneContactBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup jumps out of this labeled block to the error path, and id still holds
        // the id that failed. If arrow_right is found but contact_edit_contact_badge is not, the
        // message names contact_edit_contact_badge.
        missingId: {
            id = R.id.arrow_right;
            ImageView arrowRight = rootView.findViewById(id);
            if (arrowRight == null) {
                break missingId;
            }

            id = R.id.contact_edit_contact_badge;
            CustomQuickContactBadge contactEditContactBadge = rootView.findViewById(id);
            if (contactEditContactBadge == null) {
                break missingId;
            }

            // The cast assumes the layout's top view is a RelativeLayout; any other root class
            // throws ClassCastException here, after both lookups have succeeded.
            return new ContactSetPhoneContactBinding((RelativeLayout) rootView, arrowRight,
                    contactEditContactBadge);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
