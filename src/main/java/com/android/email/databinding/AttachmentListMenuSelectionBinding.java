/*
 * Binds the attachment_list_menu_selection layout, whose root is a ConversationListBottomMenuView
 * containing a LinearLayout and three CanSetAlphaLinearLayout children. inflate creates the tree
 * and passes its root to bind. bind finds the four children by id, reuses the root for
 * attNewClBtnPanel, and returns the filled binding or throws naming the first missing id.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.maillist.view.ConversationListBottomMenuView;
import com.velberia.mail.ui.CanSetAlphaLinearLayout;

/**
 * Binding class of View : attachment_list_menu_selection
 */
public final class AttachmentListMenuSelectionBinding implements ViewBinding {
    /**
     * Holds the same object as attNewClBtnPanel; both come from the single root passed to bind.
     */
    @NonNull
    private final ConversationListBottomMenuView rootView;
    @NonNull
    public final CanSetAlphaLinearLayout attBottomBtnDelete;
    @NonNull
    public final CanSetAlphaLinearLayout attBottomBtnSendToOther;
    @NonNull
    public final CanSetAlphaLinearLayout attBottomBtnShare;
    @NonNull
    public final LinearLayout attClBtnPanel;
    @NonNull
    public final ConversationListBottomMenuView attNewClBtnPanel;

    private AttachmentListMenuSelectionBinding(@NonNull ConversationListBottomMenuView rootView,
            @NonNull CanSetAlphaLinearLayout attBottomBtnDelete,
            @NonNull CanSetAlphaLinearLayout attBottomBtnSendToOther,
            @NonNull CanSetAlphaLinearLayout attBottomBtnShare, @NonNull LinearLayout attClBtnPanel,
            @NonNull ConversationListBottomMenuView attNewClBtnPanel) {
        this.rootView = rootView;
        this.attBottomBtnDelete = attBottomBtnDelete;
        this.attBottomBtnSendToOther = attBottomBtnSendToOther;
        this.attBottomBtnShare = attBottomBtnShare;
        this.attClBtnPanel = attClBtnPanel;
        this.attNewClBtnPanel = attNewClBtnPanel;
    }

    @Override
    @NonNull
    public ConversationListBottomMenuView getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentListMenuSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds an unattached tree with no parent and leaves adding it to a container to the
        // caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentListMenuSelectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the layout root rather than parent; bind
        // relies on that to cast it to ConversationListBottomMenuView.
        View root = inflater.inflate(R.layout.attachment_list_menu_selection, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentListMenuSelectionBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block gives one exit for every failed lookup: each break skips the
        // constructor and falls through to the exception below, with id still set to the failed
        // lookup.
        missingId: {
            id = R.id.att_bottom_btn_delete;
            CanSetAlphaLinearLayout attBottomBtnDelete = rootView.findViewById(id);
            if (attBottomBtnDelete == null) {
                break missingId;
            }

            id = R.id.att_bottom_btn_send_to_other;
            CanSetAlphaLinearLayout attBottomBtnSendToOther = rootView.findViewById(id);
            if (attBottomBtnSendToOther == null) {
                break missingId;
            }

            id = R.id.att_bottom_btn_share;
            CanSetAlphaLinearLayout attBottomBtnShare = rootView.findViewById(id);
            if (attBottomBtnShare == null) {
                break missingId;
            }

            id = R.id.att_cl_btn_panel;
            LinearLayout attClBtnPanel = rootView.findViewById(id);
            if (attClBtnPanel == null) {
                break missingId;
            }

            // No lookup is done because the root view is this panel; the cast throws
            // ClassCastException for a root of any other type.
            ConversationListBottomMenuView attNewClBtnPanel = (ConversationListBottomMenuView) rootView;

            return new AttachmentListMenuSelectionBinding((ConversationListBottomMenuView) rootView,
                    attBottomBtnDelete, attBottomBtnSendToOther, attBottomBtnShare, attClBtnPanel,
                    attNewClBtnPanel);
        }
        // getResourceName turns the numeric id into its full resource name, so the message
        // identifies the missing view by name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
