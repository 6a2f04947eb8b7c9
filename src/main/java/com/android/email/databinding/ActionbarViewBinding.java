/*
 * Binds the actionbar_view layout, whose root is itself a MailActionBarView. No child lookups are
 * needed, so bind only checks the root for null and casts it.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.MailActionBarView;

import java.util.Objects;

/**
 * @noinspection ALL
 */
public final class ActionbarViewBinding implements ViewBinding {
  @NonNull
  private final MailActionBarView rootView;

  /**
   * Holds the same MailActionBarView as rootView, not a child found by id.
   */
  @NonNull
  public final MailActionBarView legacyTitleContainer;

  private ActionbarViewBinding(@NonNull MailActionBarView rootView,
      @NonNull MailActionBarView legacyTitleContainer) {
    this.rootView = rootView;
    this.legacyTitleContainer = legacyTitleContainer;
  }

  @Override
  @NonNull
  public MailActionBarView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout parameters while attaching is left to the addView below.
    View root = inflater.inflate(R.layout.actionbar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarViewBinding bind(@NonNull View rootView) {
    // This is the only null check. The cast below would let null through, and the constructor
    // would store it.
    Objects.requireNonNull(rootView, "rootView");
    // A root that is not a MailActionBarView fails here with ClassCastException.
    MailActionBarView legacyTitleContainer = (MailActionBarView) rootView;
    return new ActionbarViewBinding((MailActionBarView) rootView, legacyTitleContainer);
  }
}
