/*
 * Binds the views of chat_item_sender_avatar after they are inflated straight into a caller's
 * parent. The binding's root is that parent rather than a view owned by the layout. inflate
 * requires a non-null parent, attaches the layout's views to it, and then calls bind on the
 * parent. bind fetches two ImageViews in order and throws NullPointerException naming the first
 * one that is missing.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class ChatItemSenderAvatarBinding implements ViewBinding {
  /**
   * This is the parent passed to inflate, or whatever view was given to bind. Its type is plain
   * View because the layout supplies no root of its own.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView chatMsgItemRead;

  @NonNull
  public final ImageView ivUserhead;

  private ChatItemSenderAvatarBinding(@NonNull View rootView,
      @NonNull ImageView chatMsgItemRead, @NonNull ImageView ivUserhead) {
    this.rootView = rootView;
    this.chatMsgItemRead = chatMsgItemRead;
    this.ivUserhead = ivUserhead;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemSenderAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent", before any inflation happens.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate with a non-null parent attaches the inflated views to that parent
    // and has no detached variant, so this class offers no inflate overload without a parent.
    inflater.inflate(R.layout.chat_item_sender_avatar, parent);
    // Binding against the parent means the lookups search the parent's whole subtree. A matching
    // id elsewhere in that subtree could be found as well.
    return bind(parent);
  }

  @NonNull
  public static ChatItemSenderAvatarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chat_msg_item_read;
      ImageView chatMsgItemRead = rootView.findViewById(id);
      if (chatMsgItemRead == null) {
        break missingId;
      }

      id = R.id.iv_userhead;
      ImageView ivUserhead = rootView.findViewById(id);
      if (ivUserhead == null) {
        break missingId;
      }

      return new ChatItemSenderAvatarBinding(rootView, chatMsgItemRead, ivUserhead);
    }
    // This is reached only after a break, with id naming the absent ImageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
