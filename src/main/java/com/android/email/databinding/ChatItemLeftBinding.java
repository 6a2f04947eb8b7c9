/*
 * Binds the chat_item_left layout, whose root is a RelativeLayout, exposing the root a second time
 * as chatviewItem along with one child LinearLayout found by ID. inflate creates the root
 * detached, optionally adds it to parent, then binds it.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ChatItemLeftBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView. bind fills both from the one view it is given.
   */
  @NonNull
  public final RelativeLayout chatviewItem;

  @NonNull
  public final LinearLayout layoutForLongClick;

  private ChatItemLeftBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout chatviewItem,
      @NonNull LinearLayout layoutForLongClick) {
    this.rootView = rootView;
    this.chatviewItem = chatviewItem;
    this.layoutForLongClick = layoutForLongClick;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_item_left, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemLeftBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // The root is used for this field directly, without a lookup. A root that is not a
      // RelativeLayout throws ClassCastException here, before id is ever assigned.
      RelativeLayout chatviewItem = (RelativeLayout) rootView;

      id = R.id.layout_for_long_click;
      LinearLayout layoutForLongClick = rootView.findViewById(id);
      // The only ID checked. If it is absent, the message names layout_for_long_click.
      if (layoutForLongClick == null) {
        break missingId;
      }

      return new ChatItemLeftBinding((RelativeLayout) rootView, chatviewItem, layoutForLongClick);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
