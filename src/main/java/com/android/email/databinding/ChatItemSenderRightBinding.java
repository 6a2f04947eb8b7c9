/*
 * Binds the chat_item_sender_right layout's LinearLayout root, which is exposed a second time as
 * chatItemSenderLayout, and its tv_sender and tv_sendtime text views. Either inflate overload
 * inflates the layout and delegates to bind. bind can also be applied to an already-inflated view,
 * and it throws NullPointerException naming the first missing child.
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

public final class ChatItemSenderRightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This shares its object with rootView, because bind supplies the same cast root for both.
   */
  @NonNull
  public final LinearLayout chatItemSenderLayout;

  @NonNull
  public final TextView tvSender;

  @NonNull
  public final TextView tvSendtime;

  private ChatItemSenderRightBinding(@NonNull LinearLayout rootView,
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
  public static ChatItemSenderRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemSenderRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is not done by the inflater, so the parent only contributes layout params. If
    // attachToParent is true with a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.chat_item_sender_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemSenderRightBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the root is not a LinearLayout, this throws ClassCastException before the missing-id
      // check can run.
      LinearLayout chatItemSenderLayout = (LinearLayout) rootView;

      // id is updated before each lookup, so a break leaves it naming the missing child. When both
      // children are absent, tv_sender is reported because it is checked first.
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

      return new ChatItemSenderRightBinding((LinearLayout) rootView, chatItemSenderLayout, tvSender,
          tvSendtime);
    }
    // This is reached only by break. The message is the fixed text joined to the missing resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
