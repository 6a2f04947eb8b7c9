/*
 * Binds the popup menu layout of the PDF viewer action bar, a LinearLayout holding two option
 * rows, to typed fields. inflate builds the hierarchy and then calls bind, which checks both rows
 * exist before building the object, or throws naming the first row that is missing.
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

public final class PdfViewerActionbarPopupwindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout pdfMoreOther;

  @NonNull
  public final LinearLayout pdfMoreWps;

  private PdfViewerActionbarPopupwindowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout pdfMoreOther, @NonNull LinearLayout pdfMoreWps) {
    this.rootView = rootView;
    this.pdfMoreOther = pdfMoreOther;
    this.pdfMoreWps = pdfMoreWps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfViewerActionbarPopupwindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached view with no parent layout params; the caller adds it to a popup or
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfViewerActionbarPopupwindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens through addView after inflation rather than inside the inflater, so both
    // paths of attachToParent end in the same bind call.
    View root = inflater.inflate(R.layout.pdf_viewer_actionbar_popupwindow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfViewerActionbarPopupwindowBinding bind(@NonNull View rootView) {
    int id;
    // pdf_more_other is checked before pdf_more_wps, so if both are absent the exception names
    // pdf_more_other.
    missingId: {
      id = R.id.pdf_more_other;
      LinearLayout pdfMoreOther = rootView.findViewById(R.id.pdf_more_other);
      if (pdfMoreOther == null) {
        break missingId;
      }

      id = R.id.pdf_more_wps;
      LinearLayout pdfMoreWps = rootView.findViewById(R.id.pdf_more_wps);
      if (pdfMoreWps == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout, even
      // when both children are found.
      return new PdfViewerActionbarPopupwindowBinding((LinearLayout) rootView, pdfMoreOther,
          pdfMoreWps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
