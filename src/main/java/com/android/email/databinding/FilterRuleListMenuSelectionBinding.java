/*
 * Binds the filter rule list's bottom selection menu, whose root is a
 * ConversationListBottomMenuView containing a CanSetAlphaLinearLayout and a LinearLayout panel.
 * bind finds those two children by ID and reuses the root as attNewClBtnPanel, so only two lookups
 * can fail. A failed lookup raises a NullPointerException naming the ID; otherwise the instance
 * holds all four references.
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
import com.velberia.mail.maillist.view.ConversationListBottomMenuView;
import com.velberia.mail.ui.CanSetAlphaLinearLayout;

public final class FilterRuleListMenuSelectionBinding implements ViewBinding {
  @NonNull
  private final ConversationListBottomMenuView rootView;

  @NonNull
  public final CanSetAlphaLinearLayout attBottomBtnDelete;

  @NonNull
  public final LinearLayout attClBtnPanel;

  @NonNull
  public final ConversationListBottomMenuView attNewClBtnPanel;

  private FilterRuleListMenuSelectionBinding(
      @NonNull ConversationListBottomMenuView rootView,
      @NonNull CanSetAlphaLinearLayout attBottomBtnDelete, @NonNull LinearLayout attClBtnPanel,
      @NonNull ConversationListBottomMenuView attNewClBtnPanel) {
    this.rootView = rootView;
    this.attBottomBtnDelete = attBottomBtnDelete;
    this.attClBtnPanel = attClBtnPanel;
    this.attNewClBtnPanel = attNewClBtnPanel;
  }

  @Override
  @NonNull
  public ConversationListBottomMenuView getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterRuleListMenuSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterRuleListMenuSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent informs the layout parameters only. The root joins it through addView when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.filter_rule_list_menu_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterRuleListMenuSelectionBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.att_bottom_btn_delete;
      // The view found must be a CanSetAlphaLinearLayout or a subclass of it, or this assignment
      // throws ClassCastException.
      CanSetAlphaLinearLayout attBottomBtnDelete = rootView.findViewById(id);
      if (attBottomBtnDelete == null) {
        break missingId;
      }

      id = R.id.att_cl_btn_panel;
      LinearLayout attClBtnPanel = rootView.findViewById(id);
      if (attClBtnPanel == null) {
        break missingId;
      }

      // No lookup happens here: this field and getRoot() are one object, so the cast succeeds only
      // when the layout's root element is a ConversationListBottomMenuView.
      ConversationListBottomMenuView attNewClBtnPanel = (ConversationListBottomMenuView) rootView;

      return new FilterRuleListMenuSelectionBinding((ConversationListBottomMenuView) rootView,
          attBottomBtnDelete, attClBtnPanel, attNewClBtnPanel);
    }
    // This line is reached only when one of the two lookups broke out, with id left at that
    // lookup's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
