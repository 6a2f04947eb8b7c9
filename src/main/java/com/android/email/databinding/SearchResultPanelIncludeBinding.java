/*
 * Stores the RelativeLayout root of an inflated layout and exposes it through getRoot with its
 * concrete type. The constructor is private.
 */
package com.android.email.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SearchResultPanelIncludeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private SearchResultPanelIncludeBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
