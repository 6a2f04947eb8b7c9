/*
 * Wraps the compose attachment layout, whose top element is itself an AttachmentsView with no
 * children to look up. inflate loads it detached, adds it to the parent on request, and bind casts
 * the root to build the binding.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.compose.AttachmentsView;

public final class ComposeAttachmentBinding implements ViewBinding {
  @NonNull
  private final AttachmentsView rootView;

  /**
   * This is the same object as the root, so getRoot and this field always refer to one view.
   */
  @NonNull
  public final AttachmentsView attachments;

  private ComposeAttachmentBinding(@NonNull AttachmentsView rootView,
      @NonNull AttachmentsView attachments) {
    this.rootView = rootView;
    this.attachments = attachments;
  }

  @Override
  @NonNull
  public AttachmentsView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.compose_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeAttachmentBinding bind(@NonNull View rootView) {
    // An explicit check gives a NullPointerException with the message rootView before the cast
    // below is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // bind never calls findViewById, so it never hits a missing-view error; a root of any other
    // type fails here with ClassCastException.
    AttachmentsView attachments = (AttachmentsView) rootView;

    return new ComposeAttachmentBinding((AttachmentsView) rootView, attachments);
  }
}
