/*
 * The one-argument inflate defers to the three-argument one, which inflates, optionally attaches,
 * and passes the root to bind for storage.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/** Binds the compose_add_signature layout (the signature card below compose's body) by its root. */
public final class ComposeAddSignatureBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ComposeAddSignatureBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeAddSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeAddSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout parameters here; the addView below does the attaching, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.compose_add_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeAddSignatureBinding bind(@NonNull View rootView) {
    // A null view stops here with a NullPointerException whose message is rootView, before any
    // binding is built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ComposeAddSignatureBinding(rootView);
  }
}
