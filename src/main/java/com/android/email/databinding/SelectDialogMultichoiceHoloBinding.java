/*
 * Wraps a layout whose root is a CheckedTextView and returns it from getRoot as that type, so its
 * checked state is reachable directly.
 */
package com.android.email.databinding;

import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SelectDialogMultichoiceHoloBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  private SelectDialogMultichoiceHoloBinding(@NonNull CheckedTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }
}
