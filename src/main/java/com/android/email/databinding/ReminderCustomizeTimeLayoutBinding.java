/*
 * Both inflate overloads end in bind, the only caller of the private constructor, and getRoot
 * hands back the view stored there.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/** Binds the reminder_customize_time_layout layout, which holds no view that the code looks up. */
public final class ReminderCustomizeTimeLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ReminderCustomizeTimeLayoutBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderCustomizeTimeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent only shapes the root's layout params during inflation; attaching happens
   * afterward through addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ReminderCustomizeTimeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reminder_customize_time_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether attached or not, the binding wraps the layout's own root, never the parent.
    return bind(root);
  }

  @NonNull
  public static ReminderCustomizeTimeLayoutBinding bind(@NonNull View rootView) {
    // Fails fast with the argument name when no root view is supplied.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ReminderCustomizeTimeLayoutBinding(rootView);
  }
}
