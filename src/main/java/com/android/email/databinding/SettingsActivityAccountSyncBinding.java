package com.android.email.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Root-only binding typed as RelativeLayout; the field is final and set once.
 */
public final class SettingsActivityAccountSyncBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private SettingsActivityAccountSyncBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
