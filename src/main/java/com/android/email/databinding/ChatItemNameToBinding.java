/*
 * Binds the chat_item_name_to layout, a LinearLayout root holding three text views found by ID,
 * and exposes the root again as collapseView. Either inflate overload creates the root detached,
 * optionally adds it to parent, and binds it. bind can also wrap an existing view of this layout.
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

public final class ChatItemNameToBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chatMsgExpandRecipient;

  /**
   * Same object as rootView. No separate view is looked up for it.
   */
  @NonNull
  public final LinearLayout collapseView;

  @NonNull
  public final TextView tvCollapsedToNames;

  @NonNull
  public final TextView tvToNameKeyCollapse;

  private ChatItemNameToBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chatMsgExpandRecipient, @NonNull LinearLayout collapseView,
      @NonNull TextView tvCollapsedToNames, @NonNull TextView tvToNameKeyCollapse) {
    this.rootView = rootView;
    this.chatMsgExpandRecipient = chatMsgExpandRecipient;
    this.collapseView = collapseView;
    this.tvCollapsedToNames = tvCollapsedToNames;
    this.tvToNameKeyCollapse = tvToNameKeyCollapse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemNameToBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemNameToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_item_name_to, parent, false);
    // Requires parent to be non-null when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemNameToBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // The checks run in this order: chat_msg_expand_recipient, then the root cast for
    // collapseView, then tv_collapsed_to_names and tv_to_name_key_collapse. The first failure
    // decides which exception is thrown.
    missingId: {
      id = R.id.chat_msg_expand_recipient;
      TextView chatMsgExpandRecipient = rootView.findViewById(id);
      if (chatMsgExpandRecipient == null) {
        break missingId;
      }

      // Not a lookup, so id still holds chat_msg_expand_recipient here. A wrong root type throws
      // ClassCastException at this point.
      LinearLayout collapseView = (LinearLayout) rootView;

      id = R.id.tv_collapsed_to_names;
      TextView tvCollapsedToNames = rootView.findViewById(id);
      if (tvCollapsedToNames == null) {
        break missingId;
      }

      id = R.id.tv_to_name_key_collapse;
      TextView tvToNameKeyCollapse = rootView.findViewById(id);
      if (tvToNameKeyCollapse == null) {
        break missingId;
      }

      // Runs only once all three children exist and the root is a LinearLayout.
      return new ChatItemNameToBinding((LinearLayout) rootView, chatMsgExpandRecipient,
          collapseView, tvCollapsedToNames, tvToNameKeyCollapse);
    }
    // The message names the ID of the first absent child, for example tv_to_name_key_collapse if
    // only that one is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
