/*
 * Gives typed access to the chat_item_name_to_cc_right layout: its LinearLayout root, which is
 * also exposed as chatMsgItemUserinfo, and the measure_container child. The inflate overloads
 * inflate the layout and delegate to bind. bind either returns a complete binding or throws, so a
 * caller never gets one with a null field.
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

public final class ChatItemNameToCcRightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This holds the root itself, so changes made through this field and through getRoot affect one
   * view.
   */
  @NonNull
  public final LinearLayout chatMsgItemUserinfo;

  @NonNull
  public final LinearLayout measureContainer;

  private ChatItemNameToCcRightBinding(@NonNull LinearLayout rootView,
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
  public static ChatItemNameToCcRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemNameToCcRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, because attaching is left to the explicit addView
    // below. A true attachToParent with a null parent fails there with NullPointerException.
    View root = inflater.inflate(R.layout.chat_item_name_to_cc_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemNameToCcRightBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast throws ClassCastException if the root is not a LinearLayout, and that failure
      // never reaches the missing-id message.
      LinearLayout chatMsgItemUserinfo = (LinearLayout) rootView;

      // Each lookup records its id first, so the throw after the block can name the view that was
      // absent.
      id = R.id.measure_container;
      LinearLayout measureContainer = rootView.findViewById(id);
      if (measureContainer == null) {
        break missingId;
      }

      return new ChatItemNameToCcRightBinding((LinearLayout) rootView, chatMsgItemUserinfo,
          measureContainer);
    }
    // This runs only after a break. getResourceName turns the recorded id into a readable name for
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
