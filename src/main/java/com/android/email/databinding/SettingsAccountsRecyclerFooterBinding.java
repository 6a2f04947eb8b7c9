/*
 * Holds a layout whose root is a RecyclerView and returns that RecyclerView from getRoot, so
 * callers can set an adapter without casting.
 */
package com.android.email.databinding;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class SettingsAccountsRecyclerFooterBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private SettingsAccountsRecyclerFooterBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }
}
