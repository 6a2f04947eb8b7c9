/*
 * Implements ViewBinding with only a private constructor, so no code outside this class can
 * instantiate it.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LoginActivitySettingsProtocolBinding implements ViewBinding {

  private LoginActivitySettingsProtocolBinding() {
  }

  @NonNull
  @Override
  public View getRoot() {
    return null;
  }
}
