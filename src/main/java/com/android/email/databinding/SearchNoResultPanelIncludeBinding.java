/*
 * Wraps a layout whose root is a plain View and returns that root unchanged from getRoot. The
 * constructor is private to this class.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SearchNoResultPanelIncludeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SearchNoResultPanelIncludeBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
