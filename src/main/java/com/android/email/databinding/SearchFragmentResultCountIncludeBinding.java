/*
 * Holds the root View of an inflated layout and hands it back from getRoot. Only code inside this
 * class can call the private constructor.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SearchFragmentResultCountIncludeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SearchFragmentResultCountIncludeBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
