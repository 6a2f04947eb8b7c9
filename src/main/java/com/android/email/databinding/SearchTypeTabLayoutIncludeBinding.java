/*
 * Stores the FrameLayout root of an inflated layout and returns it from getRoot with its concrete
 * type. Construction is private to this class.
 */
package com.android.email.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SearchTypeTabLayoutIncludeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private SearchTypeTabLayoutIncludeBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
