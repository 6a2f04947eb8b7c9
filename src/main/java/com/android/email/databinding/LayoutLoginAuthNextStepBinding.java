/*
 * Implements ViewBinding with only a private constructor, so no code outside the class can
 * instantiate it.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutLoginAuthNextStepBinding implements ViewBinding {

  private LayoutLoginAuthNextStepBinding() {
  }

  @NonNull
  @Override
  public View getRoot() {
    return null;
  }
}
