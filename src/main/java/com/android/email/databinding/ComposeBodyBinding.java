/*
 * Binds the compose_body layout and checks that its body editor exists, so a returned binding
 * always holds a non-null MailEditor alongside the root.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.email.widget.text.MailEditor;

/** Binds the compose_body layout: the tablet compose form's body editor. */
public final class ComposeBodyBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MailEditor body;

  private ComposeBodyBinding(@NonNull View rootView, @NonNull MailEditor body) {
    this.rootView = rootView;
    this.body = body;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeBodyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout's own root as the returned view; addView then attaches
    // it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.compose_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeBodyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Searches the root and its descendants for the body id; the root itself matches if it carries
    // that id.
    MailEditor body = rootView.findViewById(R.id.body);
    if (body == null) {
      // A missing editor fails here at binding time rather than later, at its first use.
      throw new NullPointerException("Missing required view with ID: body");
    }
    return new ComposeBodyBinding(rootView, body);
  }
}
