/*
 * Holds only the root of its layout; an instance comes from bind, either directly on an existing
 * view or after either inflate overload.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/** Binds the activity_base_relogin layout, which holds no view that the code looks up. */
public final class ActivityBaseReloginBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ActivityBaseReloginBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseReloginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseReloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root itself, which bind needs; when attachToParent
    // is true, parent must not be null for addView.
    View root = inflater.inflate(R.layout.activity_base_relogin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseReloginBinding bind(@NonNull View rootView) {
    // Rejects a null root before construction, so getRoot never returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityBaseReloginBinding(rootView);
  }
}
