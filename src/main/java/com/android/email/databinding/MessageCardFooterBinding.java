/*
 * Binds message_card_footer, a FrameLayout holding one Button, card_button. inflate builds the
 * root and attaches it only on request. bind returns the binding or throws naming card_button.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class MessageCardFooterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up by R.id.card_button. A non-Button view under that id makes the assignment in bind
   * throw ClassCastException.
   */
  @NonNull
  public final Button cardButton;

  private MessageCardFooterBinding(@NonNull FrameLayout rootView, @NonNull Button cardButton) {
    this.rootView = rootView;
    this.cardButton = cardButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageCardFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageCardFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the FrameLayout itself.
    View root = inflater.inflate(R.layout.message_card_footer, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageCardFooterBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // There is a single lookup, so the only possible failure message names card_button.
    missingId: {
      id = R.id.card_button;
      Button cardButton = rootView.findViewById(id);
      if (cardButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new MessageCardFooterBinding((FrameLayout) rootView, cardButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
