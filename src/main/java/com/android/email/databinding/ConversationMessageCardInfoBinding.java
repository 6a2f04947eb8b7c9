/*
 * Wraps the conversation_message_card_info layout, whose root is a MessageCardInfoView. No child
 * views are bound, so the binding carries only that root, and bind does nothing beyond a null
 * check and a cast.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.browse.MessageCardInfoView;

public final class ConversationMessageCardInfoBinding implements ViewBinding {
  @NonNull
  private final MessageCardInfoView rootView;

  private ConversationMessageCardInfoBinding(@NonNull MessageCardInfoView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MessageCardInfoView getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationMessageCardInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationMessageCardInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params. Attaching happens below and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.conversation_message_card_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationMessageCardInfoBinding bind(@NonNull View rootView) {
    // The null check is explicit because @NonNull is not enforced at runtime. A null root throws
    // with the bare message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is the only check on the view's type. A root of another type throws a
    // ClassCastException.
    return new ConversationMessageCardInfoBinding((MessageCardInfoView) rootView);
  }
}
