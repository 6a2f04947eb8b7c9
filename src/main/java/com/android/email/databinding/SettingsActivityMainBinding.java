package com.android.email.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Root-only binding typed as LinearLayout; no child views are referenced through fields.
 */
public final class SettingsActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SettingsActivityMainBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
