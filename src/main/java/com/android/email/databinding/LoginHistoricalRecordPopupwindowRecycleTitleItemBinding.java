/*
 * Implements ViewBinding with only a private constructor, so no code at all outside this final
 * class can instantiate it.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LoginHistoricalRecordPopupwindowRecycleTitleItemBinding implements ViewBinding {

  private LoginHistoricalRecordPopupwindowRecycleTitleItemBinding() {
  }

  @NonNull
  @Override
  public View getRoot() {
    return null;
  }
}
