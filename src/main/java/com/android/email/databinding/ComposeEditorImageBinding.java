/*
 * Wraps one layout's root view; both inflate overloads end in bind, which builds the only instance
 * and stores the root for getRoot.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/** Binds the compose_editor_image layout (a picture of compose's body, its inline_image) by its root. */
public final class ComposeEditorImageBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ComposeEditorImageBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeEditorImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeEditorImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root, not the parent;
    // attaching happens next and needs parent to be non-null.
    View root = inflater.inflate(R.layout.compose_editor_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeEditorImageBinding bind(@NonNull View rootView) {
    // Nullness annotations are not enforced at run time, so a null view fails here with a
    // NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ComposeEditorImageBinding(rootView);
  }
}
