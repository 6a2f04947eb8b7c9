/*
 * Holds the two ImageViews of the pdf_signature_manager_item_layout layout, selectDelete and
 * selectThumbnail, under its RelativeLayout root. Instances come from bind, either called on an
 * existing view or reached through inflate, which builds the layout first. bind finds both ids in
 * order and throws a NullPointerException naming the first missing one, instead of returning a
 * partly filled binding.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class PdfSignatureManagerItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView selectDelete;

  @NonNull
  public final ImageView selectThumbnail;

  private PdfSignatureManagerItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView selectDelete, @NonNull ImageView selectThumbnail) {
    this.rootView = rootView;
    this.selectDelete = selectDelete;
    this.selectThumbnail = selectThumbnail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfSignatureManagerItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfSignatureManagerItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays off here so root is the item's own RelativeLayout; it is added to parent
    // only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.pdf_signature_manager_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfSignatureManagerItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.select_delete;
      ImageView selectDelete = rootView.findViewById(id);
      if (selectDelete == null) {
        break missingId;
      }

      id = R.id.select_thumbnail;
      ImageView selectThumbnail = rootView.findViewById(id);
      if (selectThumbnail == null) {
        break missingId;
      }

      // Reached only when both views were found. If select_delete is found but select_thumbnail is
      // not, the break leaves id at R.id.select_thumbnail and this line is skipped.
      return new PdfSignatureManagerItemLayoutBinding((RelativeLayout) rootView, selectDelete,
          selectThumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
