/*
 * Binds one row of the email filter rule list: a LinearLayout root holding two
 * AppCompatImageViews, a plain ImageView and two TextViews. Both inflate overloads inflate
 * detached and pass the root to bind. bind resolves the five children by ID in declaration order
 * and reuses the root as navigationRoot. When any child is absent, binding ends with a
 * NullPointerException naming it, so callers get either all six references or none.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class EmailFilterRuleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView arrowRight;

  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final TextView filterDisplay;

  @NonNull
  public final AppCompatImageView folderImg;

  @NonNull
  public final TextView folderNameDisplay;

  @NonNull
  public final LinearLayout navigationRoot;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * looked-up argument for null.
   */
  private EmailFilterRuleItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView arrowRight, @NonNull ImageView checkbox,
      @NonNull TextView filterDisplay, @NonNull AppCompatImageView folderImg,
      @NonNull TextView folderNameDisplay, @NonNull LinearLayout navigationRoot) {
    this.rootView = rootView;
    this.arrowRight = arrowRight;
    this.checkbox = checkbox;
    this.filterDisplay = filterDisplay;
    this.folderImg = folderImg;
    this.folderNameDisplay = folderNameDisplay;
    this.navigationRoot = navigationRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailFilterRuleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailFilterRuleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.email_filter_rule_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailFilterRuleItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.arrow_right;
      // findViewById is generic, so the AppCompatImageView type is inferred from the variable. A
      // view with this ID but of another type throws ClassCastException at this assignment.
      AppCompatImageView arrowRight = rootView.findViewById(id);
      if (arrowRight == null) {
        break missingId;
      }

      id = R.id.checkbox;
      ImageView checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.filter_display;
      TextView filterDisplay = rootView.findViewById(id);
      if (filterDisplay == null) {
        break missingId;
      }

      id = R.id.folder_img;
      AppCompatImageView folderImg = rootView.findViewById(id);
      if (folderImg == null) {
        break missingId;
      }

      id = R.id.folder_name_display;
      TextView folderNameDisplay = rootView.findViewById(id);
      if (folderNameDisplay == null) {
        break missingId;
      }

      // navigationRoot is taken from the root without a search, so it is the same object as
      // getRoot(). It comes after the five lookups, so a wrong root type is reported only once all
      // the children have been found.
      LinearLayout navigationRoot = (LinearLayout) rootView;

      return new EmailFilterRuleItemBinding((LinearLayout) rootView, arrowRight, checkbox,
          filterDisplay, folderImg, folderNameDisplay, navigationRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
