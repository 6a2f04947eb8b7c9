/*
 * Wraps a layout whose root is a bare View and returns it from getRoot. Only this class can
 * construct an instance.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SearchTopDividerIncludeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SearchTopDividerIncludeBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
