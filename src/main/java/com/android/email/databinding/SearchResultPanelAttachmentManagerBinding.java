/*
 * Keeps the LinearLayout root of an inflated layout and returns it, typed as LinearLayout, from
 * getRoot. Construction stays inside this class.
 */
package com.android.email.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SearchResultPanelAttachmentManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SearchResultPanelAttachmentManagerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
