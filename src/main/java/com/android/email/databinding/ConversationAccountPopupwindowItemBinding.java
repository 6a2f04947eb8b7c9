/*
 * Binds one conversation account popup item: a FrameLayout root holding a LinearLayout filter-all
 * button, a selection image and an item text. inflate creates the layout detached, adds it to a
 * parent only on request, and passes the root to bind. bind reuses the root as filterActionView
 * and looks up the other three children by ID in order.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ConversationAccountPopupwindowItemBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * Always the same object as rootView, since bind sets it by casting the root rather than by an
   * ID lookup.
   */
  public final FrameLayout filterActionView;

  public final LinearLayout filterAllButton;

  public final ImageView itemSelect;

  public final TextView itemTxt;

  private ConversationAccountPopupwindowItemBinding(FrameLayout rootView,
      FrameLayout filterActionView, LinearLayout filterAllButton, ImageView itemSelect,
      TextView itemTxt) {
    this.rootView = rootView;
    this.filterActionView = filterActionView;
    this.filterAllButton = filterAllButton;
    this.itemSelect = itemSelect;
    this.itemTxt = itemTxt;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ConversationAccountPopupwindowItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ConversationAccountPopupwindowItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.conversation_account_popupwindow_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConversationAccountPopupwindowItemBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // No lookup happens for this view, so it can never trigger the missing-view error. Only the
      // three findViewById calls below can, in the order button, selection image, text.
      FrameLayout filterActionView = (FrameLayout) rootView;

      id = R.id.filter_all_button;
      LinearLayout filterAllButton = rootView.findViewById(id);
      if (filterAllButton == null) {
        break missingId;
      }

      id = R.id.item_select;
      ImageView itemSelect = rootView.findViewById(id);
      if (itemSelect == null) {
        break missingId;
      }

      id = R.id.item_txt;
      TextView itemTxt = rootView.findViewById(id);
      if (itemTxt == null) {
        break missingId;
      }

      return new ConversationAccountPopupwindowItemBinding((FrameLayout) rootView, filterActionView,
          filterAllButton, itemSelect, itemTxt);
    }
    // Only reached through a break, so id names the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
