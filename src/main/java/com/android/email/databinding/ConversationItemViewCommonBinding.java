/*
 * Keeps typed references to the views of the conversation_item_view_common layout: date, senders,
 * subject and snippet text views; several icons; a portrait image; an inner rl_container; and an
 * empty placeholder view. inflate turns the layout into a view tree and passes the root to bind.
 * bind finds twelve children by id in declaration order and also exposes the root RelativeLayout
 * as portraitWrapper. It throws a NullPointerException naming the first id it cannot find.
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

public final class ConversationItemViewCommonBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView date;

    /**
     * Typed as a plain View, so any view class under empty_view is accepted without a cast
     * failure.
     */
    @NonNull
    public final View emptyView;

    @NonNull
    public final ImageView ivRemoteEmail;

    @NonNull
    public final ImageView ivTypeIcon;

    @NonNull
    public final ImageView paperclip;

    @NonNull
    public final ImageView portrait;

    /**
     * bind sets this to the root view itself, so portraitWrapper and getRoot() return the same
     * RelativeLayout.
     */
    @NonNull
    public final RelativeLayout portraitWrapper;

    @NonNull
    public final RelativeLayout rlContainer;

    @NonNull
    public final TextView senders;

    @NonNull
    public final TextView snippet;

    @NonNull
    public final ImageView start;

    @NonNull
    public final TextView subject;

    @NonNull
    public final ImageView unreadState;

    private ConversationItemViewCommonBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView date, @NonNull View emptyView, @NonNull ImageView ivRemoteEmail,
            @NonNull ImageView ivTypeIcon, @NonNull ImageView paperclip, @NonNull ImageView portrait,
            @NonNull RelativeLayout portraitWrapper, @NonNull RelativeLayout rlContainer,
            @NonNull TextView senders, @NonNull TextView snippet, @NonNull ImageView start,
            @NonNull TextView subject, @NonNull ImageView unreadState) {
        this.rootView = rootView;
        this.date = date;
        this.emptyView = emptyView;
        this.ivRemoteEmail = ivRemoteEmail;
        this.ivTypeIcon = ivTypeIcon;
        this.paperclip = paperclip;
        this.portrait = portrait;
        this.portraitWrapper = portraitWrapper;
        this.rlContainer = rlContainer;
        this.senders = senders;
        this.snippet = snippet;
        this.start = start;
        this.subject = subject;
        this.unreadState = unreadState;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConversationItemViewCommonBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationItemViewCommonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only supplies layout params, because attachToRoot is false.
        // Attaching is done by hand below, so attachToParent true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.conversation_item_view_common, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationItemViewCommonBinding bind(@NonNull View rootView) {
        int id;
        // Each step records its id before searching, so a break reports the failing one. For
        // example, if date through start are found but subject is not, the ten earlier lookups
        // have succeeded, id holds R.id.subject, and unread_state is never searched.
        missingId: {
            id = R.id.date;
            TextView date = rootView.findViewById(id);
            if (date == null) {
                break missingId;
            }

            id = R.id.empty_view;
            View emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.iv_remote_email;
            ImageView ivRemoteEmail = rootView.findViewById(id);
            if (ivRemoteEmail == null) {
                break missingId;
            }

            id = R.id.iv_type_icon;
            ImageView ivTypeIcon = rootView.findViewById(id);
            if (ivTypeIcon == null) {
                break missingId;
            }

            id = R.id.paperclip;
            ImageView paperclip = rootView.findViewById(id);
            if (paperclip == null) {
                break missingId;
            }

            id = R.id.portrait;
            ImageView portrait = rootView.findViewById(id);
            if (portrait == null) {
                break missingId;
            }

            // This cast sits between the portrait and rl_container lookups, so a root that is not
            // a RelativeLayout throws ClassCastException only after the first six lookups succeed.
            RelativeLayout portraitWrapper = (RelativeLayout) rootView;

            id = R.id.rl_container;
            RelativeLayout rlContainer = rootView.findViewById(id);
            if (rlContainer == null) {
                break missingId;
            }

            id = R.id.senders;
            TextView senders = rootView.findViewById(id);
            if (senders == null) {
                break missingId;
            }

            id = R.id.snippet;
            TextView snippet = rootView.findViewById(id);
            if (snippet == null) {
                break missingId;
            }

            id = R.id.start;
            ImageView start = rootView.findViewById(id);
            if (start == null) {
                break missingId;
            }

            id = R.id.subject;
            TextView subject = rootView.findViewById(id);
            if (subject == null) {
                break missingId;
            }

            id = R.id.unread_state;
            ImageView unreadState = rootView.findViewById(id);
            if (unreadState == null) {
                break missingId;
            }

            // The root is cast again for rootView; it is the same object already passed as
            // portraitWrapper.
            return new ConversationItemViewCommonBinding((RelativeLayout) rootView, date, emptyView,
                    ivRemoteEmail, ivTypeIcon, paperclip, portrait, portraitWrapper, rlContainer,
                    senders, snippet, start, subject, unreadState);
        }
        // Only reached after a null lookup. getResourceName gives package:type/entry, so the
        // message names the missing id rather than its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
