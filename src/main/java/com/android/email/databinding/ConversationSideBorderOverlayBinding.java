/*
 * Wraps the conversation_side_border_overlay layout, whose root GridLayout is also its only bound
 * view, so both fields hold the same object. inflate builds the layout and hands its root to bind.
 * bind does no id lookups and checks only for null and for the GridLayout type.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ConversationSideBorderOverlayBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  /**
   * Same object as rootView, because the layout's one bound view is its root.
   */
  @NonNull
  public final GridLayout conversationSideBorderOverlay;

  private ConversationSideBorderOverlayBinding(@NonNull GridLayout rootView,
      @NonNull GridLayout conversationSideBorderOverlay) {
    this.rootView = rootView;
    this.conversationSideBorderOverlay = conversationSideBorderOverlay;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationSideBorderOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationSideBorderOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the GridLayout root rather than the
    // parent; a null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.conversation_side_border_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationSideBorderOverlayBinding bind(@NonNull View rootView) {
    // With no child ids to search, this explicit null check is the only guard; a null root fails
    // here with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a GridLayout throws ClassCastException here, before any instance is
    // built.
    GridLayout conversationSideBorderOverlay = (GridLayout) rootView;

    return new ConversationSideBorderOverlayBinding((GridLayout) rootView,
        conversationSideBorderOverlay);
  }
}
