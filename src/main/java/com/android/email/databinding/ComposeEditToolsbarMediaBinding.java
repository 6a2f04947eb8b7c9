/*
 * Wraps the compose editor's media toolbar row and holds direct references to its camera, picture
 * and record icons, so callers skip repeated view lookups. Both inflate overloads end in bind.
 * bind resolves each icon by id under the root and builds the instance only when all three are
 * present. The root and edittoolbarEditGroupMediaRoot are the same object, and every field is
 * final and set once in the constructor.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.email.view.AnimatedLinearLayout;
import com.velberia.mail.compose.mailEditor.ColorImageView;

public final class ComposeEditToolsbarMediaBinding implements ViewBinding {
  @NonNull
  private final AnimatedLinearLayout rootView;

  @NonNull
  public final ColorImageView composeToolsbarMediaCamera;

  @NonNull
  public final ColorImageView composeToolsbarMediaPicture;

  @NonNull
  public final ColorImageView composeToolsbarMediaRecord;

  /**
   * Holds the same object as rootView. bind casts the root rather than looking it up, so no id
   * check guards this field.
   */
  @NonNull
  public final AnimatedLinearLayout edittoolbarEditGroupMediaRoot;

  private ComposeEditToolsbarMediaBinding(@NonNull AnimatedLinearLayout rootView,
      @NonNull ColorImageView composeToolsbarMediaCamera,
      @NonNull ColorImageView composeToolsbarMediaPicture,
      @NonNull ColorImageView composeToolsbarMediaRecord,
      @NonNull AnimatedLinearLayout edittoolbarEditGroupMediaRoot) {
    this.rootView = rootView;
    this.composeToolsbarMediaCamera = composeToolsbarMediaCamera;
    this.composeToolsbarMediaPicture = composeToolsbarMediaPicture;
    this.composeToolsbarMediaRecord = composeToolsbarMediaRecord;
    this.edittoolbarEditGroupMediaRoot = edittoolbarEditGroupMediaRoot;
  }

  @Override
  @NonNull
  public AnimatedLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeEditToolsbarMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives a detached view without parent layout params, so the caller
    // must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeEditToolsbarMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so parent only supplies layout params and the
    // addView below does the attaching. parent must be non-null when attachToParent is true, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.compose_edit_toolsbar_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeEditToolsbarMediaBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = R.id.compose_toolsbar_media_camera;
      ColorImageView composeToolsbarMediaCamera = rootView.findViewById(id);
      if (composeToolsbarMediaCamera == null) {
        break missingId;
      }

      id = R.id.compose_toolsbar_media_picture;
      ColorImageView composeToolsbarMediaPicture = rootView.findViewById(id);
      if (composeToolsbarMediaPicture == null) {
        break missingId;
      }

      id = R.id.compose_toolsbar_media_record;
      ColorImageView composeToolsbarMediaRecord = rootView.findViewById(id);
      if (composeToolsbarMediaRecord == null) {
        break missingId;
      }

      // The root is cast, not searched, so a root that is not an AnimatedLinearLayout fails here
      // with a ClassCastException instead of the missing-view error.
      AnimatedLinearLayout edittoolbarEditGroupMediaRoot = (AnimatedLinearLayout) rootView;

      return new ComposeEditToolsbarMediaBinding((AnimatedLinearLayout) rootView,
          composeToolsbarMediaCamera, composeToolsbarMediaPicture, composeToolsbarMediaRecord,
          edittoolbarEditGroupMediaRoot);
    }
    // Reached only through a break. id then holds the first missing id in lookup order (camera,
    // then picture, then record), and its full resource name becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
