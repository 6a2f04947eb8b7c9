/*
 * Wraps the pdf_signature_manager_item_add_layout layout, whose RelativeLayout root must contain
 * an ImageView with id ic_add_signature. bind performs that single lookup and either returns a
 * binding holding both views or throws a NullPointerException naming ic_add_signature. inflate
 * builds the layout first and then calls bind.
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

public final class PdfSignatureManagerItemAddLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icAddSignature;

  private PdfSignatureManagerItemAddLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView icAddSignature) {
    this.rootView = rootView;
    this.icAddSignature = icAddSignature;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfSignatureManagerItemAddLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfSignatureManagerItemAddLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach off keeps root as the layout's top view, which bind then casts to
    // RelativeLayout; with attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.pdf_signature_manager_item_add_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfSignatureManagerItemAddLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.ic_add_signature;
      ImageView icAddSignature = rootView.findViewById(id);
      if (icAddSignature == null) {
        break missingId;
      }

      return new PdfSignatureManagerItemAddLayoutBinding((RelativeLayout) rootView,
          icAddSignature);
    }
    // With only one lookup in the block, this name is always the resource name of
    // ic_add_signature.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
