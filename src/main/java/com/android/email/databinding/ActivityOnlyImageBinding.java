/*
 * Wraps the activity_only_image layout, exposing only its RelativeLayout root. No children are
 * looked up, so bind only guards against null and casts the root.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

/**
 * @noinspection ALL
 */
public final class ActivityOnlyImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ActivityOnlyImageBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnlyImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnlyImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters, and the root is added to it only on request.
    View root = inflater.inflate(R.layout.activity_only_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnlyImageBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass the cast and be stored.
    Objects.requireNonNull(rootView, "rootView");
    // A root that is not a RelativeLayout throws ClassCastException here.
    return new ActivityOnlyImageBinding((RelativeLayout) rootView);
  }
}
