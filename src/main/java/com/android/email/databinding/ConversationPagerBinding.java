/*
 * Wraps the root of the conversation_pager layout and exposes nothing else; inflate() creates the
 * view and bind() wraps an existing one.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

/** Holds the root of the conversation_pager layout, which two_pane_activity includes as its conversation pane. */
public final class ConversationPagerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ConversationPagerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the parent must be non-null, since the root is added by hand
    // after an unattached inflate.
    View root = inflater.inflate(R.layout.conversation_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationPagerBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView; any view type is
    // accepted.
    Objects.requireNonNull(rootView, "rootView");
    return new ConversationPagerBinding(rootView);
  }
}
