/*
 * Binds mail_search_fragment, whose root is a RelativeLayout. It exposes the search tab frame, the
 * MailSearchTab and a search container view. mailSearchContentRl is not looked up; it is the root
 * itself, so it and getRoot return the same object. Both inflate methods end in bind, which throws
 * on the first missing id.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.MailSearchTab;

public final class MailSearchFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout flSearchTab;

  /**
   * The same object as rootView, assigned in bind without a lookup.
   */
  @NonNull
  public final RelativeLayout mailSearchContentRl;

  @NonNull
  public final MailSearchTab mailSearchTab;

  /**
   * Typed as plain View, so any view type with this id passes.
   */
  @NonNull
  public final View searchContainer;

  private MailSearchFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout flSearchTab, @NonNull RelativeLayout mailSearchContentRl,
      @NonNull MailSearchTab mailSearchTab, @NonNull View searchContainer) {
    this.rootView = rootView;
    this.flSearchTab = flSearchTab;
    this.mailSearchContentRl = mailSearchContentRl;
    this.mailSearchTab = mailSearchTab;
    this.searchContainer = searchContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailSearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the inflated RelativeLayout.
    View root = inflater.inflate(R.layout.mail_search_fragment, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailSearchFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fl_search_tab;
      FrameLayout flSearchTab = rootView.findViewById(id);
      if (flSearchTab == null) {
        break missingId;
      }

      // No lookup: the root itself is taken as this view, so it can never be reported missing. A
      // root of another type throws ClassCastException here, after fl_search_tab has already been
      // found.
      RelativeLayout mailSearchContentRl = (RelativeLayout) rootView;

      // id changes only here, so a break below always reports the view being checked, never
      // fl_search_tab.
      id = R.id.mail_search_tab;
      MailSearchTab mailSearchTab = rootView.findViewById(id);
      if (mailSearchTab == null) {
        break missingId;
      }

      id = R.id.search_container;
      View searchContainer = rootView.findViewById(id);
      if (searchContainer == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as mailSearchContentRl.
      return new MailSearchFragmentBinding((RelativeLayout) rootView, flSearchTab,
          mailSearchContentRl, mailSearchTab, searchContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
