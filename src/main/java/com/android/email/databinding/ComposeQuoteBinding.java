/*
 * Wraps the compose_quote layout, whose root view is cast straight to the quoted text view with no
 * id lookup.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.compose.QuotedTextView;

/**
 * The layout's root is itself the quoted text view, so rootView and quotedTextView hold the same
 * object.
 */
public final class ComposeQuoteBinding implements ViewBinding {
  @NonNull
  private final QuotedTextView rootView;

  @NonNull
  public final QuotedTextView quotedTextView;

  private ComposeQuoteBinding(@NonNull QuotedTextView rootView,
      @NonNull QuotedTextView quotedTextView) {
    this.rootView = rootView;
    this.quotedTextView = quotedTextView;
  }

  @Override
  @NonNull
  public QuotedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeQuoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeQuoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view by hand, so when attachToParent is true
    // the parent must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.compose_quote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeQuoteBinding bind(@NonNull View rootView) {
    // The explicit check turns a null root into a NullPointerException with the message rootView;
    // a root of another type fails the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    QuotedTextView quotedTextView = (QuotedTextView) rootView;

    return new ComposeQuoteBinding((QuotedTextView) rootView, quotedTextView);
  }
}
