/*
 * Binds the chat_item_btn_select layout into a caller-supplied parent and exposes its single image
 * view, btnSelect. inflate attaches the layout's views to parent and binds parent itself, so
 * getRoot returns the caller's container.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ChatItemBtnSelectBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView btnSelect;

  private ChatItemBtnSelectBinding(@NonNull View rootView, @NonNull ImageView btnSelect) {
    this.rootView = rootView;
    this.btnSelect = btnSelect;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemBtnSelectBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front because the layout's views are attached to it and it
    // becomes the bound root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.chat_item_btn_select, parent);
    // bind is given parent rather than an inflated child, because with a root passed the inflater
    // attaches the views into it.
    return bind(parent);
  }

  @NonNull
  public static ChatItemBtnSelectBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_select;
      ImageView btnSelect = rootView.findViewById(id);
      if (btnSelect == null) {
        break missingId;
      }

      // Only reached when btn_select was found. Otherwise id keeps its value for the message
      // below.
      return new ChatItemBtnSelectBinding(rootView, btnSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
