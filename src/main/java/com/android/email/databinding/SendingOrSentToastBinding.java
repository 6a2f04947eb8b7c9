/*
 * Stores the root View of an inflated layout and returns it from getRoot. The constructor can only
 * be called inside this class.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SendingOrSentToastBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SendingOrSentToastBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
