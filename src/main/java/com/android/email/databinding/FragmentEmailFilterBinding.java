/*
 * Binds the fragment_email_filter layout: a rule list, two images, a delete group, a tip text and
 * an empty-rule group, under a ConstraintLayout root. Both inflate overloads end in bind, which
 * resolves six children by id in field order and stops at the first absent. The linearLayout field
 * is not a child but the root itself, so it and getRoot return the same object.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FragmentEmailFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView emailFilerRuleList;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgNoRule;

  /**
   * Same object as rootView; bind fills it from the root cast, not from an id lookup.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final LinearLayout ruleDeleteViewGroup;

  @NonNull
  public final TextView tvNoRuleTips;

  @NonNull
  public final LinearLayout viewGroupEmptyRule;

  private FragmentEmailFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView emailFilerRuleList, @NonNull ImageView imgDelete,
      @NonNull ImageView imgNoRule, @NonNull ConstraintLayout linearLayout,
      @NonNull LinearLayout ruleDeleteViewGroup, @NonNull TextView tvNoRuleTips,
      @NonNull LinearLayout viewGroupEmptyRule) {
    this.rootView = rootView;
    this.emailFilerRuleList = emailFilerRuleList;
    this.imgDelete = imgDelete;
    this.imgNoRule = imgNoRule;
    this.linearLayout = linearLayout;
    this.ruleDeleteViewGroup = ruleDeleteViewGroup;
    this.tvNoRuleTips = tvNoRuleTips;
    this.viewGroupEmptyRule = viewGroupEmptyRule;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmailFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmailFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves attaching to the code below so the layout root comes back; passing
    // attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.fragment_email_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmailFilterBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.email_filer_rule_list;
      RecyclerView emailFilerRuleList = (RecyclerView) rootView.findViewById(id);
      if (emailFilerRuleList == null) {
        break missingId;
      }

      id = R.id.img_delete;
      ImageView imgDelete = (ImageView) rootView.findViewById(id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.img_no_rule;
      ImageView imgNoRule = (ImageView) rootView.findViewById(id);
      if (imgNoRule == null) {
        break missingId;
      }

      // No lookup and no null check here, so id keeps img_no_rule's value; this step can fail only
      // by a ClassCastException for a root that is not a ConstraintLayout, thrown before the later
      // ids are checked.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.rule_delete_view_group;
      LinearLayout ruleDeleteViewGroup = (LinearLayout) rootView.findViewById(id);
      if (ruleDeleteViewGroup == null) {
        break missingId;
      }

      id = R.id.tv_no_rule_tips;
      TextView tvNoRuleTips = (TextView) rootView.findViewById(id);
      if (tvNoRuleTips == null) {
        break missingId;
      }

      id = R.id.view_group_empty_rule;
      LinearLayout viewGroupEmptyRule = (LinearLayout) rootView.findViewById(id);
      if (viewGroupEmptyRule == null) {
        break missingId;
      }

      // The root is cast twice, once here for rootView and once above for linearLayout, so both
      // fields hold the one ConstraintLayout.
      return new FragmentEmailFilterBinding((ConstraintLayout) rootView, emailFilerRuleList,
          imgDelete, imgNoRule, linearLayout, ruleDeleteViewGroup, tvNoRuleTips, viewGroupEmptyRule);
    }
    // id names the child whose lookup returned null; it can never name the root, since the root
    // step sets no id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
