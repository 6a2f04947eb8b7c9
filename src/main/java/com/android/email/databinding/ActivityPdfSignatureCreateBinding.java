/*
 * Binds the activity_pdf_signature_create layout, a ConstraintLayout root with a RelativeLayout, a
 * TextView and a WhiteBoardView, to typed fields. inflate builds the tree and passes its root to
 * bind, which looks up the three children in order and constructs the binding only when all are
 * present. A missing child is reported as a NullPointerException naming its ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.WhiteBoardView;

public final class ActivityPdfSignatureCreateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout editLayout;

  @NonNull
  public final TextView icClear;

  @NonNull
  public final WhiteBoardView whiteBoardView;

  private ActivityPdfSignatureCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout editLayout, @NonNull TextView icClear,
      @NonNull WhiteBoardView whiteBoardView) {
    this.rootView = rootView;
    this.editLayout = editLayout;
    this.icClear = icClear;
    this.whiteBoardView = whiteBoardView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfSignatureCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfSignatureCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; attaching happens below and requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_pdf_signature_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfSignatureCreateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.edit_layout;
      RelativeLayout editLayout = (RelativeLayout) rootView.findViewById(id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.ic_clear;
      TextView icClear = (TextView) rootView.findViewById(id);
      if (icClear == null) {
        break missingId;
      }

      // whiteBoardView is a camelCase resource ID, unlike the others here, and the cast requires
      // the layout to use the imported WhiteBoardView class.
      id = R.id.whiteBoardView;
      WhiteBoardView whiteBoardView = (WhiteBoardView) rootView.findViewById(id);
      if (whiteBoardView == null) {
        break missingId;
      }

      return new ActivityPdfSignatureCreateBinding((ConstraintLayout) rootView, editLayout,
          icClear, whiteBoardView);
    }
    // Example: if only ic_clear is missing, edit_layout is found, id is R.id.ic_clear at the
    // break, and the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
