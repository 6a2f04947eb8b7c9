/*
 * Binds the single chat_msg_item_star ImageView after the chat_item_star layout is inflated
 * straight into a required parent, and that parent serves as the binding's root. inflate attaches
 * the layout's views to the parent and then calls bind on it. bind throws NullPointerException
 * naming chat_msg_item_star if the image is not found.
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

public final class ChatItemStarBinding implements ViewBinding {
  /**
   * This is the view bind was given, which after inflate is the parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView chatMsgItemStar;

  private ChatItemStarBinding(@NonNull View rootView, @NonNull ImageView chatMsgItemStar) {
    this.rootView = rootView;
    this.chatMsgItemStar = chatMsgItemStar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemStarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent", before inflation.
    Objects.requireNonNull(parent, "parent");
    // A non-null parent makes this two-argument inflate attach the inflated views to it. The
    // lookup below then searches the parent, including any other children it already had.
    inflater.inflate(R.layout.chat_item_star, parent);
    return bind(parent);
  }

  @NonNull
  public static ChatItemStarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chat_msg_item_star;
      ImageView chatMsgItemStar = rootView.findViewById(id);
      if (chatMsgItemStar == null) {
        break missingId;
      }

      return new ChatItemStarBinding(rootView, chatMsgItemStar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
