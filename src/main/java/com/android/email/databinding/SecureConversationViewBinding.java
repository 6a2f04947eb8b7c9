/*
 * Keeps the root View of an inflated layout and returns it from getRoot. Nothing outside this
 * class can call the constructor.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SecureConversationViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SecureConversationViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
