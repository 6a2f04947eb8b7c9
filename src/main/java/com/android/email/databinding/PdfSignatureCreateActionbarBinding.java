/*
 * Binds the three TextViews of the pdf_signature_create_actionbar layout, icCancel, icDone and
 * pdfTitle, under a ConstraintLayout root. inflate builds the layout and passes its root to bind,
 * and bind looks the ids up in that order. It throws a NullPointerException naming the first
 * absent id, so a returned instance never holds a null field.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class PdfSignatureCreateActionbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView icCancel;

  @NonNull
  public final TextView icDone;

  @NonNull
  public final TextView pdfTitle;

  private PdfSignatureCreateActionbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView icCancel, @NonNull TextView icDone, @NonNull TextView pdfTitle) {
    this.rootView = rootView;
    this.icCancel = icCancel;
    this.icDone = icDone;
    this.pdfTitle = pdfTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfSignatureCreateActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfSignatureCreateActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is forced off so the call returns the layout's own root; when attachToParent is
    // true, the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pdf_signature_create_actionbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfSignatureCreateActionbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.ic_cancel;
      TextView icCancel = rootView.findViewById(id);
      if (icCancel == null) {
        break missingId;
      }

      id = R.id.ic_done;
      TextView icDone = rootView.findViewById(id);
      if (icDone == null) {
        break missingId;
      }

      id = R.id.pdf_title;
      TextView pdfTitle = rootView.findViewById(id);
      if (pdfTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is applied only after all three ids are found, so a root of
      // another class fails here with ClassCastException.
      return new PdfSignatureCreateActionbarBinding((ConstraintLayout) rootView, icCancel, icDone,
          pdfTitle);
    }
    // For example, if ic_done is absent, id holds R.id.ic_done, pdf_title is never searched, and
    // the message ends with ic_done's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
