/*
 * Holds the LinearLayout root of a layout and returns it from getRoot, as ViewBinding requires.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SuperCollapsedBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Private, so only this class can build an instance.
   */
  private SuperCollapsedBlockBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public @NonNull View getRoot() {
    return rootView;
  }

}
