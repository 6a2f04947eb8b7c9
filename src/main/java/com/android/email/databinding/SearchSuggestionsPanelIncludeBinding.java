/*
 * Holds a FrameLayout root and returns it from getRoot typed as FrameLayout, so callers need no
 * cast. The constructor is private.
 */
package com.android.email.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SearchSuggestionsPanelIncludeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private SearchSuggestionsPanelIncludeBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
