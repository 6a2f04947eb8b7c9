/*
 * Wraps the compose edit tools layout, whose top element is a LinearLayout exposed both as the
 * root and as composeEditToolsRoot. inflate loads it detached, adds it to the parent on request,
 * and passes it to bind, which only casts.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ComposeEditToolsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This holds the same object as rootView, because both come from one cast in bind.
   */
  @NonNull
  public final LinearLayout composeEditToolsRoot;

  private ComposeEditToolsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout composeEditToolsRoot) {
    this.rootView = rootView;
    this.composeEditToolsRoot = composeEditToolsRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeEditToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeEditToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.compose_edit_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeEditToolsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no findViewById call, so this binding never reports a missing id; a root of the
    // wrong type fails with ClassCastException.
    LinearLayout composeEditToolsRoot = (LinearLayout) rootView;

    return new ComposeEditToolsBinding((LinearLayout) rootView, composeEditToolsRoot);
  }
}
