/*
 * Keeps the RelativeLayout root of a list item layout and returns it from getRoot as that type.
 * Instances can only be made within this class.
 */
package com.android.email.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SearchSuggestionsListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private SearchSuggestionsListItemBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
