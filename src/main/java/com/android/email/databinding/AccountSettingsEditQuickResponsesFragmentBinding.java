/*
 * Binds the account_settings_edit_quick_responses_fragment layout, whose LinearLayout root holds a
 * ListView and a LinearLayout child. Inflation always goes through bind, which checks both
 * children by ID in order. It returns a binding only when both resolve; otherwise it throws with
 * the missing ID's resource name. Callers reach the children through the final fields and the root
 * through getRoot.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class AccountSettingsEditQuickResponsesFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView accountSettingsQuickResponsesList;

  @NonNull
  public final LinearLayout emptyView;

  private AccountSettingsEditQuickResponsesFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ListView accountSettingsQuickResponsesList, @NonNull LinearLayout emptyView) {
    this.rootView = rootView;
    this.accountSettingsQuickResponsesList = accountSettingsQuickResponsesList;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSettingsEditQuickResponsesFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the root without a parent, so it gets no layout params from a container until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSettingsEditQuickResponsesFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_settings_edit_quick_responses_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSettingsEditQuickResponsesFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The list is checked before empty_view, so when both are missing the exception reports
    // account_settings_quick_responses_list.
    missingId: {
      id = R.id.account_settings_quick_responses_list;
      ListView accountSettingsQuickResponsesList = rootView.findViewById(id);
      if (accountSettingsQuickResponsesList == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root type fails this cast after both
      // lookups succeed.
      return new AccountSettingsEditQuickResponsesFragmentBinding((LinearLayout) rootView,
          accountSettingsQuickResponsesList, emptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
