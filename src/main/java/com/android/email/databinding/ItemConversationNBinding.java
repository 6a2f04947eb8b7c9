/*
 * Binds one conversation list row. Its root is a SwipeableConversationItemView that wraps a
 * ConversationItemView plus two FrameLayouts and three ImageViews. bind requires all six children
 * and checks them in the order the fields are declared, so the exception names the first one that
 * is absent. The row can be inflated fresh through inflate, or bind can be applied to a tree that
 * already exists.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ItemConversationNBinding implements ViewBinding {
    /**
     * Typed as the swipeable row, so callers can use its own methods through getRoot without a
     * cast.
     */
    private final com.norvavio.multiwindow.main.ui.list.SwipeableConversationItemView rootView;

    public final com.norvavio.multiwindow.main.ui.list.ConversationItemView conversationItemView;

    public final FrameLayout deleteImage;

    public final FrameLayout fgMarkStar;

    public final ImageView ivMarkRead;

    public final ImageView tvMarkDelete;

    public final ImageView tvMarkStar;

    private ItemConversationNBinding(com.norvavio.multiwindow.main.ui.list.SwipeableConversationItemView rootView, com.norvavio.multiwindow.main.ui.list.ConversationItemView
        conversationItemView, FrameLayout deleteImage, FrameLayout fgMarkStar,
        ImageView ivMarkRead, ImageView tvMarkDelete, ImageView tvMarkStar) {
        this.rootView = rootView;
        this.conversationItemView = conversationItemView;
        this.deleteImage = deleteImage;
        this.fgMarkStar = fgMarkStar;
        this.ivMarkRead = ivMarkRead;
        this.tvMarkDelete = tvMarkDelete;
        this.tvMarkStar = tvMarkStar;
    }

    @Override
    public com.norvavio.multiwindow.main.ui.list.SwipeableConversationItemView getRoot() {
        return rootView;
    }

    public static ItemConversationNBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemConversationNBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        // attachToRoot is false so that inflate returns the row itself. With true it would return
        // the parent, and bind would then search and cast the wrong view.
        View root = inflater.inflate(R.layout.item_conversation_n, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemConversationNBinding bind(View rootView) {
        int id;
        // The checks run in this order: conversationItemView, delete_image, fg_mark_star,
        // iv_mark_read, tv_mark_delete, tv_mark_star. For example, a layout lacking iv_mark_read
        // and tv_mark_star exits after the fourth lookup, so the message names iv_mark_read.
        missingId:
        {
            id = R.id.conversationItemView;
            // findViewById is generic, so this explicit cast has the same effect as the implicit
            // ones below. A view with this ID but of another class fails with ClassCastException.
            com.norvavio.multiwindow.main.ui.list.ConversationItemView conversationItemView = (com.norvavio.multiwindow.main.ui.list.ConversationItemView) rootView.findViewById(id);
            if (conversationItemView == null) {
                break missingId;
            }

            id = R.id.delete_image;
            FrameLayout deleteImage = rootView.findViewById(id);
            if (deleteImage == null) {
                break missingId;
            }

            id = R.id.fg_mark_star;
            FrameLayout fgMarkStar = rootView.findViewById(id);
            if (fgMarkStar == null) {
                break missingId;
            }

            id = R.id.iv_mark_read;
            ImageView ivMarkRead = rootView.findViewById(id);
            if (ivMarkRead == null) {
                break missingId;
            }

            id = R.id.tv_mark_delete;
            ImageView tvMarkDelete = rootView.findViewById(id);
            if (tvMarkDelete == null) {
                break missingId;
            }

            id = R.id.tv_mark_star;
            ImageView tvMarkStar = rootView.findViewById(id);
            if (tvMarkStar == null) {
                break missingId;
            }

            // The root must be a SwipeableConversationItemView. Any other root type fails here
            // with ClassCastException, after all six lookups have run.
            return new ItemConversationNBinding((com.norvavio.multiwindow.main.ui.list.SwipeableConversationItemView) rootView,
                conversationItemView, deleteImage, fgMarkStar, ivMarkRead, tvMarkDelete,
                tvMarkStar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
