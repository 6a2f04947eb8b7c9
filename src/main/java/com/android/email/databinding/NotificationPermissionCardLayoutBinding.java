/*
 * Wraps the root of one inflated layout, either created here by inflate or handed to bind, and
 * returns that same view from getRoot.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/** Binds the notification_permission_card_layout layout, which holds no view that the code looks up. */
public final class NotificationPermissionCardLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private NotificationPermissionCardLayoutBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the new root gets no layout params from a parent.
   */
  @NonNull
  public static NotificationPermissionCardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationPermissionCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root itself afterward; with attachToParent true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.notification_permission_card_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationPermissionCardLayoutBinding bind(@NonNull View rootView) {
    // Annotations are not enforced at run time, so a null root is rejected here rather than
    // stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new NotificationPermissionCardLayoutBinding(rootView);
  }
}
