/*
 * Binds the filter rule editor layout, a ConstraintLayout containing an EditText, a Guideline, two
 * ImageViews, a TextView, a second ConstraintLayout and a plain View. bind looks up seven IDs in a
 * fixed order and keeps each result in a final field, so callers address the views without
 * searching the tree again. The first lookup that returns null sends control to the shared error
 * path, which throws a NullPointerException naming that ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class EmailFilterRuleViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText evFilterRuleKeyWord;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imgClearTips;

  @NonNull
  public final TextView tvFilterRuleConditionTitle;

  @NonNull
  public final ConstraintLayout tvFilterRuleConditionTitleLayout;

  @NonNull
  public final View view;

  private EmailFilterRuleViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText evFilterRuleKeyWord, @NonNull Guideline guideline3,
      @NonNull ImageView imageView2, @NonNull ImageView imgClearTips,
      @NonNull TextView tvFilterRuleConditionTitle,
      @NonNull ConstraintLayout tvFilterRuleConditionTitleLayout, @NonNull View view) {
    this.rootView = rootView;
    this.evFilterRuleKeyWord = evFilterRuleKeyWord;
    this.guideline3 = guideline3;
    this.imageView2 = imageView2;
    this.imgClearTips = imgClearTips;
    this.tvFilterRuleConditionTitle = tvFilterRuleConditionTitle;
    this.tvFilterRuleConditionTitleLayout = tvFilterRuleConditionTitleLayout;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailFilterRuleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailFilterRuleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps attachment under the caller's flag. If attachToParent is true, the
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.email_filter_rule_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailFilterRuleViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ev_filter_rule_key_word;
      EditText evFilterRuleKeyWord = rootView.findViewById(id);
      if (evFilterRuleKeyWord == null) {
        break missingId;
      }

      id = R.id.guideline3;
      // A Guideline is looked up like any other view, so removing it from the layout breaks
      // binding even though it only positions other views.
      Guideline guideline3 = rootView.findViewById(id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.img_clear_tips;
      ImageView imgClearTips = rootView.findViewById(id);
      if (imgClearTips == null) {
        break missingId;
      }

      id = R.id.tv_filter_rule_condition_title;
      TextView tvFilterRuleConditionTitle = rootView.findViewById(id);
      if (tvFilterRuleConditionTitle == null) {
        break missingId;
      }

      id = R.id.tv_filter_rule_condition_title_layout;
      ConstraintLayout tvFilterRuleConditionTitleLayout = rootView.findViewById(id);
      if (tvFilterRuleConditionTitleLayout == null) {
        break missingId;
      }

      id = R.id.view;
      // Because it is declared as View, this lookup accepts an element of any type with the ID
      // view. Only its absence fails binding.
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      // The root cast runs last, so a layout with all seven children but a non-ConstraintLayout
      // root fails with ClassCastException rather than the missing-view error.
      return new EmailFilterRuleViewBinding((ConstraintLayout) rootView, evFilterRuleKeyWord,
          guideline3, imageView2, imgClearTips, tvFilterRuleConditionTitle,
          tvFilterRuleConditionTitleLayout, view);
    }
    // For example, if imageView2 is missing, the break skips the later lookups, id still holds
    // R.id.imageView2, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
