/*
 * Binds the chat_item_sender_left layout: a LinearLayout root, which is also exposed as
 * chatItemSenderLayout, plus tv_sender and tv_sendtime TextViews. The inflate overloads inflate
 * the layout and pass its root to bind. bind checks the two children in order and either returns a
 * full binding or throws.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ChatItemSenderLeftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root view itself, cast in bind, so it is the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout chatItemSenderLayout;

  @NonNull
  public final TextView tvSender;

  @NonNull
  public final TextView tvSendtime;

  private ChatItemSenderLeftBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chatItemSenderLayout, @NonNull TextView tvSender,
      @NonNull TextView tvSendtime) {
    this.rootView = rootView;
    this.chatItemSenderLayout = chatItemSenderLayout;
    this.tvSender = tvSender;
    this.tvSendtime = tvSendtime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemSenderLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemSenderLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The later addView attaches the view when asked,
    // and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.chat_item_sender_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemSenderLeftBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root of another type throws ClassCastException here, before either text view is looked
      // up.
      LinearLayout chatItemSenderLayout = (LinearLayout) rootView;

      // The lookups run in the order tv_sender then tv_sendtime. If both are absent, the first
      // break leaves id at tv_sender, so only that view is named.
      id = R.id.tv_sender;
      TextView tvSender = rootView.findViewById(id);
      if (tvSender == null) {
        break missingId;
      }

      id = R.id.tv_sendtime;
      TextView tvSendtime = rootView.findViewById(id);
      if (tvSendtime == null) {
        break missingId;
      }

      return new ChatItemSenderLeftBinding((LinearLayout) rootView, chatItemSenderLayout, tvSender,
          tvSendtime);
    }
    // This is reached only via break. getResourceName turns the recorded id into the text of the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
