/*
 * Binds the chat_item_name_to_expand layout. Its LinearLayout root is exposed both as rootView and
 * as expandView, next to three TextView children. Both inflate overloads inflate the layout and
 * hand the root to bind. bind resolves the children in a fixed order and stops at the first one
 * that is missing.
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

public final class ChatItemNameToExpandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chatMsgCollapseRecipient;

  /**
   * This is the root view itself, not a separate child, and bind assigns it by casting rootView.
   */
  @NonNull
  public final LinearLayout expandView;

  @NonNull
  public final TextView tvExpandedToNames;

  @NonNull
  public final TextView tvToNameKeyExpand;

  private ChatItemNameToExpandBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chatMsgCollapseRecipient, @NonNull LinearLayout expandView,
      @NonNull TextView tvExpandedToNames, @NonNull TextView tvToNameKeyExpand) {
    this.rootView = rootView;
    this.chatMsgCollapseRecipient = chatMsgCollapseRecipient;
    this.expandView = expandView;
    this.tvExpandedToNames = tvExpandedToNames;
    this.tvToNameKeyExpand = tvToNameKeyExpand;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemNameToExpandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemNameToExpandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params, but the view is not attached here. When attachToParent
    // is true, addView attaches it, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.chat_item_name_to_expand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemNameToExpandBinding bind(@NonNull View rootView) {
    // id always holds the last id tried. For example, if tv_expanded_to_names and
    // tv_to_name_key_expand are both absent, the break at the first of them leaves id naming
    // tv_expanded_to_names, and only that name appears in the exception.
    int id;
    missingId: {
      id = R.id.chat_msg_collapse_recipient;
      TextView chatMsgCollapseRecipient = rootView.findViewById(id);
      if (chatMsgCollapseRecipient == null) {
        break missingId;
      }

      // The root cast comes after the first lookup. A missing chat_msg_collapse_recipient is
      // therefore reported before a root that is not a LinearLayout can throw ClassCastException.
      LinearLayout expandView = (LinearLayout) rootView;

      id = R.id.tv_expanded_to_names;
      TextView tvExpandedToNames = rootView.findViewById(id);
      if (tvExpandedToNames == null) {
        break missingId;
      }

      id = R.id.tv_to_name_key_expand;
      TextView tvToNameKeyExpand = rootView.findViewById(id);
      if (tvToNameKeyExpand == null) {
        break missingId;
      }

      return new ChatItemNameToExpandBinding((LinearLayout) rootView, chatMsgCollapseRecipient,
          expandView, tvExpandedToNames, tvToNameKeyExpand);
    }
    // This is reached only by break. The missing view's resource name becomes the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
