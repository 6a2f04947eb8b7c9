/*
 * Binds one bottom more-item layout, a LinearLayout holding an image child and a text child.
 * inflate builds the layout detached and adds it to a parent only on request. bind then resolves
 * both children by ID, image first, and wraps them together with the root.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class BottomMoreItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView bottomMoreImage;

  public final TextView bottomMoreText;

  private BottomMoreItemBinding(LinearLayout rootView, ImageView bottomMoreImage,
      TextView bottomMoreText) {
    this.rootView = rootView;
    this.bottomMoreImage = bottomMoreImage;
    this.bottomMoreText = bottomMoreText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static BottomMoreItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BottomMoreItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_more_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run image then text, and id is overwritten before each one, so when both are missing
   * the error names only the image ID, the first one checked.
   */
  public static BottomMoreItemBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_more_image;
      ImageView bottomMoreImage = rootView.findViewById(id);
      if (bottomMoreImage == null) {
        break missingId;
      }

      id = R.id.bottom_more_text;
      TextView bottomMoreText = rootView.findViewById(id);
      if (bottomMoreText == null) {
        break missingId;
      }

      return new BottomMoreItemBinding((LinearLayout) rootView, bottomMoreImage, bottomMoreText);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message, and a
    // NullPointerException is thrown rather than returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
