/*
 * Binds the item_conversation layout: a root of a custom swipeable item view type and five
 * required children located by ID. An instance comes either from inflate, which builds the layout
 * and passes the root to bind, or from bind called on a root inflated elsewhere. bind checks the
 * children in a fixed order and throws on the first one missing, giving its resource name, so
 * every field of a constructed binding is set. The root is cast, not looked up, so it must be of
 * the swipeable view type.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.browse.ConversationItemView;
import com.velberia.mail.browse.SwipeableConversationItemView;

public final class ItemConversationBinding implements ViewBinding {
    @NonNull
    private final SwipeableConversationItemView rootView;

    public final ConversationItemView conversationItemView;

    public final FrameLayout deleteImage;

    public final FrameLayout fgMarkStar;

    public final TextView tvMarkRead;

    public final ImageView tvMarkStar;

    private ItemConversationBinding(@NonNull SwipeableConversationItemView rootView,
                                    @NonNull ConversationItemView conversationItemView,
                                    @NonNull FrameLayout deleteImage,
                                    @NonNull FrameLayout fgMarkStar,
                                    @NonNull TextView tvMarkRead, @NonNull ImageView tvMarkStar) {
        this.rootView = rootView;
        this.conversationItemView = conversationItemView;
        this.deleteImage = deleteImage;
        this.fgMarkStar = fgMarkStar;
        this.tvMarkRead = tvMarkRead;
        this.tvMarkStar = tvMarkStar;
    }

    @Override
    @NonNull
    public SwipeableConversationItemView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemConversationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemConversationBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the layout root, which bind needs; the
        // parent still gives the root its layout params before the optional addView below.
        View root = inflater.inflate(R.layout.item_conversation, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemConversationBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup so that, on failure, it names the missing view for
        // the message below.
        int id;
        missingId:
        {
            id = R.id.conversationItemView;
            ConversationItemView conversationItemView = rootView.findViewById(id);
            if (conversationItemView == null) {
                break missingId;
            }

            // Reached only after conversationItemView was found; lookups stop at the first view
            // that is missing.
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

            id = R.id.tv_mark_read;
            TextView tvMarkRead = rootView.findViewById(id);
            if (tvMarkRead == null) {
                break missingId;
            }

            id = R.id.tv_mark_star;
            ImageView tvMarkStar = rootView.findViewById(id);
            if (tvMarkStar == null) {
                break missingId;
            }

            // The cast runs only after all five lookups succeed, so a missing child is reported
            // before a wrong root type would be.
            return new ItemConversationBinding((SwipeableConversationItemView) rootView,
                    conversationItemView, deleteImage,fgMarkStar, tvMarkRead, tvMarkStar);
        }
        // Converts the failing ID to its name in package:type/entry form; e.g. a missing
        // tv_mark_read yields a message ending in that entry's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
