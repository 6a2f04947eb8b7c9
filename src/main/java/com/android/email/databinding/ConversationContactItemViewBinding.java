/*
 * Keeps typed references to the views of the conversation_contact_item_view layout, whose root is
 * a ConversationContactItemView. The child views cover the contact's image, name and address; the
 * copy, edit and send actions; certificate alias, info, tips and trust controls; a remove action;
 * a divider; and a centre ConstraintLayout area. inflate turns the layout into a view tree and
 * hands the root to bind. bind looks up nineteen children by id in declaration order and builds
 * the binding only if all are present. Otherwise it throws a NullPointerException naming the first
 * id that was absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.ConversationContactItemView;

public final class ConversationContactItemViewBinding implements ViewBinding {
    /**
     * Typed as the custom item view class and returned by getRoot, so callers get that type
     * without a cast.
     */
    @NonNull
    private final ConversationContactItemView rootView;

    @NonNull
    public final TextView bContactRemove;

    /**
     * A ConstraintLayout Barrier is a helper that takes its position from the views it references.
     * It is bound here like any other view and is just as required.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final TextView contactCopy;

    @NonNull
    public final ImageView contactCopyIcon;

    @NonNull
    public final TextView contactEdit;

    @NonNull
    public final ImageView contactEditIcon;

    /**
     * A ConstraintLayout Group, a helper whose visibility applies to the views it references
     * rather than a parent of those views. Toggling it shows or hides several views at once.
     */
    @NonNull
    public final Group contactEditRoot;

    @NonNull
    public final TextView contactEmailAddress;

    @NonNull
    public final ImageView contactImageView;

    @NonNull
    public final TextView contactName;

    @NonNull
    public final TextView contactSend;

    @NonNull
    public final ImageView contactSendIcon;

    @NonNull
    public final TextView conversationContactCertAlias;

    @NonNull
    public final LinearLayout conversationContactCertInfo;

    @NonNull
    public final TextView conversationContactCertTips;

    @NonNull
    public final ToggleButton conversationContactCertTrustBtn;

    @NonNull
    public final ImageView conversationContactCertTrustImg;

    @NonNull
    public final ImageView divider;

    @NonNull
    public final ConstraintLayout relativeCenterArea;

    /**
     * Private, so only bind builds instances, and only after all nineteen lookups have returned
     * non-null views. That is what makes every public field safe to use without a null check.
     */
    private ConversationContactItemViewBinding(@NonNull ConversationContactItemView rootView,
            @NonNull TextView bContactRemove, @NonNull Barrier barrier,
            @NonNull TextView contactCopy, @NonNull ImageView contactCopyIcon,
            @NonNull TextView contactEdit, @NonNull ImageView contactEditIcon,
            @NonNull Group contactEditRoot, @NonNull TextView contactEmailAddress,
            @NonNull ImageView contactImageView, @NonNull TextView contactName,
            @NonNull TextView contactSend, @NonNull ImageView contactSendIcon,
            @NonNull TextView conversationContactCertAlias,
            @NonNull LinearLayout conversationContactCertInfo,
            @NonNull TextView conversationContactCertTips,
            @NonNull ToggleButton conversationContactCertTrustBtn,
            @NonNull ImageView conversationContactCertTrustImg, @NonNull ImageView divider,
            @NonNull ConstraintLayout relativeCenterArea) {
        this.rootView = rootView;
        this.bContactRemove = bContactRemove;
        this.barrier = barrier;
        this.contactCopy = contactCopy;
        this.contactCopyIcon = contactCopyIcon;
        this.contactEdit = contactEdit;
        this.contactEditIcon = contactEditIcon;
        this.contactEditRoot = contactEditRoot;
        this.contactEmailAddress = contactEmailAddress;
        this.contactImageView = contactImageView;
        this.contactName = contactName;
        this.contactSend = contactSend;
        this.contactSendIcon = contactSendIcon;
        this.conversationContactCertAlias = conversationContactCertAlias;
        this.conversationContactCertInfo = conversationContactCertInfo;
        this.conversationContactCertTips = conversationContactCertTips;
        this.conversationContactCertTrustBtn = conversationContactCertTrustBtn;
        this.conversationContactCertTrustImg = conversationContactCertTrustImg;
        this.divider = divider;
        this.relativeCenterArea = relativeCenterArea;
    }

    @Override
    @NonNull
    public ConversationContactItemView getRoot() {
        return rootView;
    }

    @NonNull
    public static ConversationContactItemViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationContactItemViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, is used only to build the root's layout params, because
        // attachToRoot is false. Attaching happens by hand below, so attachToParent true with a
        // null parent fails at addView.
        View root = inflater.inflate(R.layout.conversation_contact_item_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationContactItemViewBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before searching, so a break leaves id on the failing lookup. For
        // example, if b_contact_remove, barrier and contact_copy are found but contact_copy_icon
        // is not, id holds R.id.contact_copy_icon and the remaining fifteen lookups never run.
        missingId: {
            id = R.id.b_contact_remove;
            TextView bContactRemove = rootView.findViewById(id);
            if (bContactRemove == null) {
                break missingId;
            }

            id = R.id.barrier;
            Barrier barrier = rootView.findViewById(id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.contact_copy;
            TextView contactCopy = rootView.findViewById(id);
            if (contactCopy == null) {
                break missingId;
            }

            id = R.id.contact_copy_icon;
            ImageView contactCopyIcon = rootView.findViewById(id);
            if (contactCopyIcon == null) {
                break missingId;
            }

            id = R.id.contact_edit;
            TextView contactEdit = rootView.findViewById(id);
            if (contactEdit == null) {
                break missingId;
            }

            id = R.id.contact_edit_icon;
            ImageView contactEditIcon = rootView.findViewById(id);
            if (contactEditIcon == null) {
                break missingId;
            }

            id = R.id.contact_edit_root;
            Group contactEditRoot = rootView.findViewById(id);
            if (contactEditRoot == null) {
                break missingId;
            }

            id = R.id.contact_email_address;
            TextView contactEmailAddress = rootView.findViewById(id);
            if (contactEmailAddress == null) {
                break missingId;
            }

            // The id is matched exactly as declared, including its mixed case. If the layout's id
            // is renamed and this reference is not, the lookup returns null and bind throws for
            // this id.
            id = R.id.contact_imageView;
            ImageView contactImageView = rootView.findViewById(id);
            if (contactImageView == null) {
                break missingId;
            }

            id = R.id.contact_name;
            TextView contactName = rootView.findViewById(id);
            if (contactName == null) {
                break missingId;
            }

            id = R.id.contact_send;
            TextView contactSend = rootView.findViewById(id);
            if (contactSend == null) {
                break missingId;
            }

            id = R.id.contact_send_icon;
            ImageView contactSendIcon = rootView.findViewById(id);
            if (contactSendIcon == null) {
                break missingId;
            }

            id = R.id.conversation_contact_cert_alias;
            TextView conversationContactCertAlias = rootView.findViewById(id);
            if (conversationContactCertAlias == null) {
                break missingId;
            }

            id = R.id.conversation_contact_cert_info;
            LinearLayout conversationContactCertInfo = rootView.findViewById(id);
            if (conversationContactCertInfo == null) {
                break missingId;
            }

            id = R.id.conversation_contact_cert_tips;
            TextView conversationContactCertTips = rootView.findViewById(id);
            if (conversationContactCertTips == null) {
                break missingId;
            }

            // findViewById returns a generic type that is cast to ToggleButton on assignment. A
            // view of another class under this id therefore throws ClassCastException here, not
            // the missing-view exception.
            id = R.id.conversation_contact_cert_trust_btn;
            ToggleButton conversationContactCertTrustBtn = rootView.findViewById(id);
            if (conversationContactCertTrustBtn == null) {
                break missingId;
            }

            id = R.id.conversation_contact_cert_trust_img;
            ImageView conversationContactCertTrustImg = rootView.findViewById(id);
            if (conversationContactCertTrustImg == null) {
                break missingId;
            }

            id = R.id.divider;
            ImageView divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.relative_center_area;
            ConstraintLayout relativeCenterArea = rootView.findViewById(id);
            if (relativeCenterArea == null) {
                break missingId;
            }

            // The root must be a ConversationContactItemView. Otherwise this cast throws
            // ClassCastException after all nineteen lookups have already succeeded.
            return new ConversationContactItemViewBinding((ConversationContactItemView) rootView,
                    bContactRemove, barrier, contactCopy, contactCopyIcon, contactEdit,
                    contactEditIcon, contactEditRoot, contactEmailAddress, contactImageView,
                    contactName, contactSend, contactSendIcon, conversationContactCertAlias,
                    conversationContactCertInfo, conversationContactCertTips,
                    conversationContactCertTrustBtn, conversationContactCertTrustImg, divider,
                    relativeCenterArea);
        }
        // Only reached after a null lookup. getResourceName gives the package:type/entry form, so
        // the message names the first missing id, not its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
