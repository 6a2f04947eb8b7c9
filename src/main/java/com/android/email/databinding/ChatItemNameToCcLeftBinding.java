/*
 * Wraps the chat_item_name_to_cc_left layout, a LinearLayout root with a measure_container child,
 * in typed fields. Both inflate overloads inflate the layout and pass its root to bind. bind looks
 * up the child and builds the binding, and it can also be called on a view that was inflated
 * elsewhere.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ChatItemNameToCcLeftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same LinearLayout object as rootView, because bind casts the root once for each of
   * them instead of looking it up.
   */
  @NonNull
  public final LinearLayout chatMsgItemUserinfo;

  @NonNull
  public final LinearLayout measureContainer;

  private ChatItemNameToCcLeftBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chatMsgItemUserinfo, @NonNull LinearLayout measureContainer) {
    this.rootView = rootView;
    this.chatMsgItemUserinfo = chatMsgItemUserinfo;
    this.measureContainer = measureContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemNameToCcLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemNameToCcLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater take layout params from
    // parent without adding the view. The view is added only when asked. If attachToParent is true
    // and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.chat_item_name_to_cc_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemNameToCcLeftBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root that is not a LinearLayout throws ClassCastException here, before any lookup runs.
      LinearLayout chatMsgItemUserinfo = (LinearLayout) rootView;

      // id is set before the lookup so that after a break it still names the view that was not
      // found.
      id = R.id.measure_container;
      LinearLayout measureContainer = rootView.findViewById(id);
      if (measureContainer == null) {
        break missingId;
      }

      return new ChatItemNameToCcLeftBinding((LinearLayout) rootView, chatMsgItemUserinfo,
          measureContainer);
    }
    // This is reached only through break. The message names the missing resource, and no binding
    // is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
