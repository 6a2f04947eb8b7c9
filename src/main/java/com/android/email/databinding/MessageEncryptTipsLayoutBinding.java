/*
 * Wraps the message_encrypt_tips_layout hierarchy, whose root is a single LinearLayout, in a
 * holder implementing androidx ViewBinding. Both inflate overloads end in bind, and bind can also
 * wrap a view that is already inflated.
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

public final class MessageEncryptTipsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout messageEncryptTipsView;

  private MessageEncryptTipsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout messageEncryptTipsView) {
    this.rootView = rootView;
    // messageEncryptTipsView and rootView hold the same object, because bind passes the root twice
    // and looks up no children.
    this.messageEncryptTipsView = messageEncryptTipsView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageEncryptTipsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageEncryptTipsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it, and attaching is
    // done by hand. A true attachToParent with a null parent therefore fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.message_encrypt_tips_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageEncryptTipsLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a LinearLayout.
    LinearLayout messageEncryptTipsView = (LinearLayout) rootView;

    return new MessageEncryptTipsLayoutBinding((LinearLayout) rootView, messageEncryptTipsView);
  }
}
