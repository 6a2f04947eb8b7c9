/*
 * Gives typed access to the custom_action_bar layout: start and end image buttons, a title,
 * subtitle and unread count, an icon, and a Group, all inside a ConstraintLayout root. Both
 * inflate methods end in bind, which searches for the seven children by ID in a fixed order and
 * throws at the first missing one, naming it. The title and subtitle are the NewTextView class, so
 * views under those IDs must be that class or bind fails with ClassCastException.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.NewTextView;

public final class CustomActionBarBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView endBtn;

    @NonNull
    public final ImageView legacyIcon;

    /**
     * Typed as NewTextView, not TextView, so a plain TextView under legacy_title fails the cast in
     * bind.
     */
    @NonNull
    public final NewTextView legacyTitle;

    @NonNull
    public final TextView legacyUnread;

    /**
     * A ConstraintLayout Group applies its visibility to the views it references by ID; it has no
     * children of its own.
     */
    @NonNull
    public final Group legacyUnreadGroup;

    @NonNull
    public final ImageView startBtn;

    @NonNull
    public final NewTextView subtitle;

    /**
     * Only bind calls this, once every lookup has returned non-null.
     */
    private CustomActionBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView endBtn, @NonNull ImageView legacyIcon, @NonNull NewTextView legacyTitle, @NonNull TextView legacyUnread, @NonNull Group legacyUnreadGroup, @NonNull ImageView startBtn, @NonNull NewTextView subtitle) {
        this.rootView = rootView;
        this.endBtn = endBtn;
        this.legacyIcon = legacyIcon;
        this.legacyTitle = legacyTitle;
        this.legacyUnread = legacyUnread;
        this.legacyUnreadGroup = legacyUnreadGroup;
        this.startBtn = startBtn;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static CustomActionBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomActionBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater; addView below does the attaching, so
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.custom_action_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomActionBarBinding bind(@NonNull View rootView) {
        // id holds the ID being searched for so the exception names the first absent view; with
        // end_btn, legacy_icon and legacy_title present but legacy_unread absent, id ends as
        // R.id.legacy_unread and the last three lookups are skipped.
        int id = R.id.end_btn;
        ImageView endBtn = (ImageView) rootView.findViewById(R.id.end_btn);
        if (endBtn != null) {
            id = R.id.legacy_icon;
            ImageView legacyIcon = (ImageView) rootView.findViewById(R.id.legacy_icon);
            if (legacyIcon != null) {
                id = R.id.legacy_title;
                NewTextView legacyTitle = (NewTextView) rootView.findViewById(R.id.legacy_title);
                if (legacyTitle != null) {
                    id = R.id.legacy_unread;
                    TextView legacyUnread = (TextView) rootView.findViewById(R.id.legacy_unread);
                    if (legacyUnread != null) {
                        id = R.id.legacy_unread_group;
                        Group legacyUnreadGroup = (Group) rootView.findViewById(R.id.legacy_unread_group);
                        if (legacyUnreadGroup != null) {
                            id = R.id.start_btn;
                            ImageView startBtn = (ImageView) rootView.findViewById(R.id.start_btn);
                            if (startBtn != null) {
                                id = R.id.subtitle;
                                NewTextView subtitle = (NewTextView) rootView.findViewById(R.id.subtitle);
                                if (subtitle != null) {
                                    // The root is cast only after all seven lookups succeed; a
                                    // root of another class fails here with ClassCastException.
                                    return new CustomActionBarBinding((ConstraintLayout) rootView, endBtn, legacyIcon, legacyTitle, legacyUnread, legacyUnreadGroup, startBtn, subtitle);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer in id into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
