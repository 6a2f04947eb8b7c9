/*
 * Binds the actionbar_view_cant_load_more_help layout, exposing its back button and title under a
 * ConstraintLayout root. Both inflate methods pass the inflated tree to bind. bind finds the two
 * children by id in order, throws if either is missing, and otherwise builds an object whose final
 * fields never change.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * @noinspection ALL
 */
public final class ActionbarViewCantLoadMoreHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton actionbarBackBtn;

  @NonNull
  public final TextView legacyTitle;

  private ActionbarViewCantLoadMoreHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton actionbarBackBtn, @NonNull TextView legacyTitle) {
    this.rootView = rootView;
    this.actionbarBackBtn = actionbarBackBtn;
    this.legacyTitle = legacyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarViewCantLoadMoreHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarViewCantLoadMoreHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can derive layout parameters for the root. It is attached
    // only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.actionbar_view_cant_load_more_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarViewCantLoadMoreHelpBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path. id still holds the
    // id of the view that was not found.
    missingId: {
      id = R.id.actionbar_back_btn;
      ImageButton actionbarBackBtn = rootView.findViewById(R.id.actionbar_back_btn);
      if (actionbarBackBtn == null) {
        break missingId;
      }

      id = R.id.legacy_title;
      TextView legacyTitle = rootView.findViewById(R.id.legacy_title);
      if (legacyTitle == null) {
        break missingId;
      }

      // The root is cast without checking its type, so a tree whose root is not a ConstraintLayout
      // throws ClassCastException here, after both children were found.
      return new ActionbarViewCantLoadMoreHelpBinding((ConstraintLayout) rootView, actionbarBackBtn,
          legacyTitle);
    }
    // Example: if actionbar_back_btn is missing, id still holds R.id.actionbar_back_btn, and
    // legacy_title is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
