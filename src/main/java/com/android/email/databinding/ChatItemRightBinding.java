/*
 * Binds the chat_item_right layout, whose RelativeLayout root is exposed both as rootView and as
 * chatviewItem, plus a layout_for_long_click child. The inflate overloads inflate the layout and
 * delegate to bind, which performs the single lookup. A missing child is reported by resource name
 * through NullPointerException.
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

public final class ChatItemRightBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root into both fields.
   */
  @NonNull
  public final RelativeLayout chatviewItem;

  @NonNull
  public final LinearLayout layoutForLongClick;

  private ChatItemRightBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout chatviewItem, @NonNull LinearLayout layoutForLongClick) {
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
  public static ChatItemRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params without the view being attached. A true attachToParent adds
    // the view next, and with a null parent that addView throws NullPointerException.
    View root = inflater.inflate(R.layout.chat_item_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemRightBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the root is not a RelativeLayout, this cast throws ClassCastException before the
      // lookup.
      RelativeLayout chatviewItem = (RelativeLayout) rootView;

      // Setting id before the lookup lets the code after the block name the view that was not
      // found.
      id = R.id.layout_for_long_click;
      LinearLayout layoutForLongClick = rootView.findViewById(id);
      if (layoutForLongClick == null) {
        break missingId;
      }

      return new ChatItemRightBinding((RelativeLayout) rootView, chatviewItem, layoutForLongClick);
    }
    // This is reached only by break. The exception text carries the resource name of
    // layout_for_long_click.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
