/*
 * Builds a thin wrapper whose only state is a layout's root view, made by inflate or bind and
 * returned by getRoot.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/** Binds the multi_folders_view layout, which holds no view that the code looks up. */
public final class MultiFoldersViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private MultiFoldersViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attachment; the root stays detached.
   */
  @NonNull
  public static MultiFoldersViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiFoldersViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and calling addView separately keeps the returned view the layout's own
    // root; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.multi_folders_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiFoldersViewBinding bind(@NonNull View rootView) {
    // Guards the one required input before the constructor stores it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new MultiFoldersViewBinding(rootView);
  }
}
