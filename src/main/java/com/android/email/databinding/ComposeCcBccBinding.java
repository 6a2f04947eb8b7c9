/*
 * Wraps the compose Cc/Bcc layout, whose top element is a CcBccView that also serves as the only
 * bound field. inflate loads the layout detached, attaches it to the parent on request, and passes
 * the root to bind.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.compose.CcBccView;

public final class ComposeCcBccBinding implements ViewBinding {
  @NonNull
  private final CcBccView rootView;

  /**
   * This holds the same instance as rootView, because bind assigns both from one cast.
   */
  @NonNull
  public final CcBccView ccBccWrapper;

  private ComposeCcBccBinding(@NonNull CcBccView rootView, @NonNull CcBccView ccBccWrapper) {
    this.rootView = rootView;
    this.ccBccWrapper = ccBccWrapper;
  }

  @Override
  @NonNull
  public CcBccView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeCcBccBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeCcBccBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.compose_cc_bcc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeCcBccBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message rootView, even though the parameter is annotated
    // @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup takes place, so the only failure left after the null check is a
    // ClassCastException when the root is not a CcBccView.
    CcBccView ccBccWrapper = (CcBccView) rootView;

    return new ComposeCcBccBinding((CcBccView) rootView, ccBccWrapper);
  }
}
