/*
 * Holds typed references to the nine child views of the attachment_item_view_refactor layout. Its
 * RelativeLayout root contains two layouts, an ImageView, two CustomWidthTextViews, two TextViews,
 * a ProgressImageView and an AttachmentThumbnailView. Callers get an instance from either inflate
 * overload or from bind on an existing tree. inflate always ends in bind, and bind is the only
 * caller of the private constructor. Because bind resolves every field before construction and
 * fails otherwise, every public field of a returned binding refers to a view in the tree.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.email.mail.attachment.AttachmentThumbnailView;
import com.velberia.email.mail.attachment.CustomWidthTextView;
import com.velberia.email.mail.attachment.ProgressImageView;

/**
 * Binding class of View : attachment_item_view_refactor
 */
public final class AttachmentItemViewRefactorBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns it typed as RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final RelativeLayout attachmentMgrFormatImageContainer;
    @NonNull
    public final LinearLayout attachmentMgrInfoRoot;
    @NonNull
    public final ImageView attachmentMgrItemCb;
    @NonNull
    public final CustomWidthTextView attachmentMgrName;
    @NonNull
    public final TextView attachmentMgrRecvTime;
    @NonNull
    public final ProgressImageView attachmentMgrSaveIcon;
    @NonNull
    public final CustomWidthTextView attachmentMgrSender;
    @NonNull
    public final TextView attachmentMgrSize;
    @NonNull
    public final AttachmentThumbnailView attachmentThumbnail;

    private AttachmentItemViewRefactorBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout attachmentMgrFormatImageContainer,
            @NonNull LinearLayout attachmentMgrInfoRoot, @NonNull ImageView attachmentMgrItemCb,
            @NonNull CustomWidthTextView attachmentMgrName, @NonNull TextView attachmentMgrRecvTime,
            @NonNull ProgressImageView attachmentMgrSaveIcon,
            @NonNull CustomWidthTextView attachmentMgrSender, @NonNull TextView attachmentMgrSize,
            @NonNull AttachmentThumbnailView attachmentThumbnail) {
        this.rootView = rootView;
        this.attachmentMgrFormatImageContainer = attachmentMgrFormatImageContainer;
        this.attachmentMgrInfoRoot = attachmentMgrInfoRoot;
        this.attachmentMgrItemCb = attachmentMgrItemCb;
        this.attachmentMgrName = attachmentMgrName;
        this.attachmentMgrRecvTime = attachmentMgrRecvTime;
        this.attachmentMgrSaveIcon = attachmentMgrSaveIcon;
        this.attachmentMgrSender = attachmentMgrSender;
        this.attachmentMgrSize = attachmentMgrSize;
        this.attachmentThumbnail = attachmentThumbnail;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentItemViewRefactorBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): the tree is built standalone, so its root
        // gets no layout params from a parent and must be added to a container by the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentItemViewRefactorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate's return value the layout root; with true it would return
        // parent, and bind would search and cast the wrong view. parent is still used for layout
        // params.
        View root = inflater.inflate(R.layout.attachment_item_view_refactor, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentItemViewRefactorBinding bind(@NonNull View rootView) {
        // Each lookup stores its id before calling findViewById, so when a break leaves the block,
        // id names the missing view. For example, if only attachment_mgr_save_icon is absent, the
        // first five lookups succeed, id is set to that view's id, and the message reports its
        // resource name.
        int id;
        missingId: {
            id = R.id.attachment_mgr_format_image_container;
            RelativeLayout attachmentMgrFormatImageContainer = rootView.findViewById(id);
            if (attachmentMgrFormatImageContainer == null) {
                break missingId;
            }

            id = R.id.attachment_mgr_info_root;
            LinearLayout attachmentMgrInfoRoot = rootView.findViewById(id);
            if (attachmentMgrInfoRoot == null) {
                break missingId;
            }

            id = R.id.attachment_mgr_item_cb;
            ImageView attachmentMgrItemCb = rootView.findViewById(id);
            if (attachmentMgrItemCb == null) {
                break missingId;
            }

            id = R.id.attachment_mgr_name;
            CustomWidthTextView attachmentMgrName = rootView.findViewById(id);
            if (attachmentMgrName == null) {
                break missingId;
            }

            id = R.id.attachment_mgr_recv_time;
            TextView attachmentMgrRecvTime = rootView.findViewById(id);
            if (attachmentMgrRecvTime == null) {
                break missingId;
            }

            id = R.id.attachment_mgr_save_icon;
            ProgressImageView attachmentMgrSaveIcon = rootView.findViewById(id);
            if (attachmentMgrSaveIcon == null) {
                break missingId;
            }

            id = R.id.attachment_mgr_sender;
            CustomWidthTextView attachmentMgrSender = rootView.findViewById(id);
            if (attachmentMgrSender == null) {
                break missingId;
            }

            id = R.id.attachment_mgr_size;
            TextView attachmentMgrSize = rootView.findViewById(id);
            if (attachmentMgrSize == null) {
                break missingId;
            }

            id = R.id.attachment_thumbnail;
            AttachmentThumbnailView attachmentThumbnail = rootView.findViewById(id);
            if (attachmentThumbnail == null) {
                break missingId;
            }

            // Reached only when all nine views were found; the root cast fails with
            // ClassCastException if bind was handed a view that is not a RelativeLayout.
            return new AttachmentItemViewRefactorBinding((RelativeLayout) rootView,
                    attachmentMgrFormatImageContainer, attachmentMgrInfoRoot, attachmentMgrItemCb,
                    attachmentMgrName, attachmentMgrRecvTime, attachmentMgrSaveIcon,
                    attachmentMgrSender, attachmentMgrSize, attachmentThumbnail);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning a binding with null fields, so callers never need to
        // null-check the public fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
