/*
 * Keeps a RelativeLayout root and returns it through getRoot to satisfy the ViewBinding interface.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WaitDefaultBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Private: instances come only from within this class.
   */
  private WaitDefaultBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public @NonNull View getRoot() {
    return rootView;
  }

}
