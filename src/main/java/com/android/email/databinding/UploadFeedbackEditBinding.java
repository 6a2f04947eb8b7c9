/*
 * Wraps the upload_feedback_edit layout, whose root is a single EditText with no looked-up
 * children. Binding is just a null check and a cast, and getRoot returns that EditText.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class UploadFeedbackEditBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  private UploadFeedbackEditBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadFeedbackEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadFeedbackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; a true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.upload_feedback_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadFeedbackEditBinding bind(@NonNull View rootView) {
    // With no child lookups this is the only validation, and a null root fails here with the
    // parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is any view other than an EditText.
    return new UploadFeedbackEditBinding((EditText) rootView);
  }
}
