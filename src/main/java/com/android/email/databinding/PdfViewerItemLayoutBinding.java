/*
 * Binds one page item of the PDF viewer, a ConstraintLayout holding a loading indicator and a
 * zoomable image view, to typed fields. inflate builds the layout and hands the root to bind,
 * which resolves both children by ID. If either child is missing, bind throws a
 * NullPointerException naming that child's ID instead of returning a partly filled object.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.android.email.widget.photoview.PhotoView;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class PdfViewerItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WpsProgressBar pdfLoad;

  @NonNull
  public final PhotoView pdfPhotoView;

  private PdfViewerItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull WpsProgressBar pdfLoad, @NonNull PhotoView pdfPhotoView) {
    this.rootView = rootView;
    this.pdfLoad = pdfLoad;
    this.pdfPhotoView = pdfPhotoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfViewerItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the returned root is free-standing and the caller decides
    // where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfViewerItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and then calling addView keeps one code path for bind whether or
    // not attachToParent is true.
    View root = inflater.inflate(R.layout.pdf_viewer_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfViewerItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, on break, the message after the block names the view
    // that was being looked up at that moment.
    missingId: {
      id = R.id.pdf_load;
      WpsProgressBar pdfLoad = rootView.findViewById(R.id.pdf_load);
      if (pdfLoad == null) {
        break missingId;
      }

      id = R.id.pdf_photo_view;
      PhotoView pdfPhotoView = rootView.findViewById(R.id.pdf_photo_view);
      if (pdfPhotoView == null) {
        break missingId;
      }

      // The root is cast without an ID lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-view error.
      return new PdfViewerItemLayoutBinding((ConstraintLayout) rootView, pdfLoad, pdfPhotoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
