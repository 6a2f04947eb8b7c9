/*
 * Binds the text_and_image_view layout, a LinearLayout root holding one image view and one text
 * view found by id. inflate builds the tree and always delegates to bind. bind checks the image
 * view first and throws a NullPointerException naming the first of the two ids it cannot find.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class TextAndImageViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView textAndImageViewIamgeview;

  @NonNull
  public final TextView textAndImageViewTextview;

  private TextAndImageViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView textAndImageViewIamgeview, @NonNull TextView textAndImageViewTextview) {
    this.rootView = rootView;
    this.textAndImageViewIamgeview = textAndImageViewIamgeview;
    this.textAndImageViewTextview = textAndImageViewTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextAndImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so nothing is attached and the root gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextAndImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below; with attachToParent true, a null parent
    // makes that call throw.
    View root = inflater.inflate(R.layout.text_and_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextAndImageViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.text_and_image_view_iamgeview;
      ImageView textAndImageViewIamgeview = rootView.findViewById(id);
      if (textAndImageViewIamgeview == null) {
        break missingId;
      }

      id = R.id.text_and_image_view_textview;
      TextView textAndImageViewTextview = rootView.findViewById(id);
      if (textAndImageViewTextview == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the inflated root is not a LinearLayout.
      return new TextAndImageViewBinding((LinearLayout) rootView, textAndImageViewIamgeview,
          textAndImageViewTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
