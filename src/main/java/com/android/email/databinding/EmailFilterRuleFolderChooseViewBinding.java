/*
 * Binds one row of the local folder chooser: a LinearLayout root with an ImageView and a TextView.
 * bind finds the two children by ID and takes llItem directly from the root. The first child that
 * is not found ends binding with a NullPointerException naming its ID.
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

public final class EmailFilterRuleFolderChooseViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgLocalFolderChoosed;

  @NonNull
  public final LinearLayout llItem;

  @NonNull
  public final TextView tvLocalFolderName;

  private EmailFilterRuleFolderChooseViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgLocalFolderChoosed, @NonNull LinearLayout llItem,
      @NonNull TextView tvLocalFolderName) {
    this.rootView = rootView;
    this.imgLocalFolderChoosed = imgLocalFolderChoosed;
    this.llItem = llItem;
    this.tvLocalFolderName = tvLocalFolderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailFilterRuleFolderChooseViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailFilterRuleFolderChooseViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so the parent only shapes the layout parameters. The root
    // joins the parent only through the addView below.
    View root = inflater.inflate(R.layout.email_filter_rule_folder_choose_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailFilterRuleFolderChooseViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.img_local_folder_choosed;
      ImageView imgLocalFolderChoosed = rootView.findViewById(id);
      if (imgLocalFolderChoosed == null) {
        break missingId;
      }

      // llItem is the root itself, so this step has no lookup that can fail, and it is the same
      // object getRoot() returns. If the root is not a LinearLayout, this cast throws
      // ClassCastException before tv_local_folder_name is searched.
      LinearLayout llItem = (LinearLayout) rootView;

      id = R.id.tv_local_folder_name;
      TextView tvLocalFolderName = rootView.findViewById(id);
      if (tvLocalFolderName == null) {
        break missingId;
      }

      return new EmailFilterRuleFolderChooseViewBinding((LinearLayout) rootView,
          imgLocalFolderChoosed, llItem, tvLocalFolderName);
    }
    // This line is reached only by a break, so id holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
