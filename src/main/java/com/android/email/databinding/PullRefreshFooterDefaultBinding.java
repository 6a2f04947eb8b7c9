/*
 * Holds the root view of one layout and no other state; callers inflate a new tree or bind one
 * that already exists, then reach it through getRoot.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/** Binds the pull_refresh_footer_default layout; it binds the root view alone. */
public final class PullRefreshFooterDefaultBinding implements ViewBinding {
  /**
   * Set once in the constructor and never reassigned.
   */
  @NonNull
  private final View rootView;

  private PullRefreshFooterDefaultBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PullRefreshFooterDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PullRefreshFooterDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so inflate returns the layout root rather than the parent; the
    // optional attach follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.pull_refresh_footer_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PullRefreshFooterDefaultBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException naming rootView instead of yielding a binding with
    // no view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new PullRefreshFooterDefaultBinding(rootView);
  }
}
