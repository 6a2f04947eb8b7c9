/*
 * Binds the drive card layout, a ConstraintLayout holding three TextViews, so callers reach each
 * text view through a final field. The inflate overloads inflate the layout without attaching,
 * optionally add it to the parent, and hand the root to bind. bind resolves the three IDs in a
 * fixed order and builds the instance only when all are present. Otherwise it throws a
 * NullPointerException naming the first absent ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class DriveCardContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView driveCode;

  @NonNull
  public final TextView driveCodeTips;

  @NonNull
  public final TextView driveInfo;

  private DriveCardContentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView driveCode,
      @NonNull TextView driveCodeTips, @NonNull TextView driveInfo) {
    this.rootView = rootView;
    this.driveCode = driveCode;
    this.driveCodeTips = driveCodeTips;
    this.driveInfo = driveInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DriveCardContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DriveCardContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drive_card_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DriveCardContentBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The order of these lookups fixes the error text: if both drive_code_tips and drive_info
      // are absent, the block breaks at drive_code_tips and only that name is reported.
      id = R.id.drive_code;
      TextView driveCode = rootView.findViewById(id);
      if (driveCode == null) {
        break missingId;
      }

      id = R.id.drive_code_tips;
      TextView driveCodeTips = rootView.findViewById(id);
      if (driveCodeTips == null) {
        break missingId;
      }

      id = R.id.drive_info;
      TextView driveInfo = rootView.findViewById(id);
      if (driveInfo == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException when the inflated or supplied view is not a
      // ConstraintLayout, even if all three children were found.
      return new DriveCardContentBinding((ConstraintLayout) rootView, driveCode, driveCodeTips,
          driveInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
