/*
 * Holds a layout's root View and hands it back from getRoot. The private constructor keeps
 * creation inside this class.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SecurityHoldViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SecurityHoldViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
