/*
 * Binds the activity_attachment_manager layout, exposing a single FrameLayout found by id inside a
 * LinearLayout root. inflate creates the tree, and bind finds the FrameLayout, throwing if it is
 * absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * @noinspection ALL
 */
public final class ActivityAttachmentManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout attachmentLayout;

  private ActivityAttachmentManagerBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout attachmentLayout) {
    this.rootView = rootView;
    this.attachmentLayout = attachmentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAttachmentManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAttachmentManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attachment happens below when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_attachment_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAttachmentManagerBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the error path can only report R.id.attachmentLayout.
    missingId: {
      id = R.id.attachmentLayout;
      FrameLayout attachmentLayout = rootView.findViewById(R.id.attachmentLayout);
      if (attachmentLayout == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. Otherwise it throws ClassCastException
      // even though the child was found.
      return new ActivityAttachmentManagerBinding((LinearLayout) rootView, attachmentLayout);
    }
    // getResourceName turns the numeric id into its resource name, which the exception message
    // then shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
