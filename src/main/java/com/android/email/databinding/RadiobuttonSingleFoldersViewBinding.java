/*
 * Binds the radiobutton_single_folders_view layout: a RelativeLayout root holding a RadioButton
 * and a colour view. bind looks up the two children by id and throws a NullPointerException naming
 * the first missing one; the folders field is the root itself.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class RadiobuttonSingleFoldersViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as RadioButton even though the field and id are named checkbox. The cast in bind fails
   * if the view with that id is not a RadioButton.
   */
  @NonNull
  public final RadioButton checkbox;

  @NonNull
  public final View colorBlock;

  /**
   * Same object as rootView, exposed under a public name.
   */
  @NonNull
  public final RelativeLayout folders;

  private RadiobuttonSingleFoldersViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioButton checkbox, @NonNull View colorBlock, @NonNull RelativeLayout folders) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.colorBlock = colorBlock;
    this.folders = folders;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadiobuttonSingleFoldersViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadiobuttonSingleFoldersViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Adding the root to it is done by hand below, so the
    // returned root is the inflated layout itself.
    View root = inflater.inflate(R.layout.radiobutton_single_folders_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadiobuttonSingleFoldersViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.checkbox;
      RadioButton checkbox = (RadioButton) rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.color_block;
      View colorBlock = rootView.findViewById(id);
      if (colorBlock == null) {
        break missingId;
      }

      // The root needs no id lookup, so this step cannot break out of the block.
      RelativeLayout folders = (RelativeLayout) rootView;

      return new RadiobuttonSingleFoldersViewBinding((RelativeLayout) rootView, checkbox,
          colorBlock, folders);
    }
    // Converts the id of the failed lookup to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
