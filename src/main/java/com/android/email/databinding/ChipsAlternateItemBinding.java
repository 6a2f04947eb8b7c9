/*
 * Wraps the chips_alternate_item layout, whose FrameLayout root is the only view it exposes. The
 * inflate overloads inflate the layout and hand the root to bind. bind performs no child lookups,
 * so it fails only on a null or wrongly typed root.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ChipsAlternateItemBinding implements ViewBinding {
  /**
   * This is the only reference the binding holds, and getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  private ChipsAlternateItemBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipsAlternateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChipsAlternateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. A true attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.chips_alternate_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChipsAlternateItemBinding bind(@NonNull View rootView) {
    // With no child ids to look up, a null root is rejected here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout throws ClassCastException here.
    return new ChipsAlternateItemBinding((FrameLayout) rootView);
  }
}
