/*
 * Binds the email filter action bar layout: a RelativeLayout root holding a title TextView and two
 * ImageViews. Callers inflate it through either overload or wrap an existing view with bind, then
 * read the three children from final fields. bind stops at the first child it cannot find and
 * throws a NullPointerException naming that ID, so it never returns a partial binding.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class EmailFilterActionbarViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView abTitle;

  @NonNull
  public final ImageView icAddRule;

  @NonNull
  public final ImageView icBackHome;

  private EmailFilterActionbarViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView abTitle, @NonNull ImageView icAddRule, @NonNull ImageView icBackHome) {
    this.rootView = rootView;
    this.abTitle = abTitle;
    this.icAddRule = icAddRule;
    this.icBackHome = icBackHome;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailFilterActionbarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailFilterActionbarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false means the inflater only borrows the parent for layout
    // parameters. The explicit addView below is what attaches the root.
    View root = inflater.inflate(R.layout.email_filter_actionbar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailFilterActionbarViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ab_title;
      TextView abTitle = rootView.findViewById(id);
      if (abTitle == null) {
        break missingId;
      }

      id = R.id.ic_add_rule;
      ImageView icAddRule = rootView.findViewById(id);
      if (icAddRule == null) {
        break missingId;
      }

      id = R.id.ic_back_home;
      ImageView icBackHome = rootView.findViewById(id);
      if (icBackHome == null) {
        break missingId;
      }

      return new EmailFilterActionbarViewBinding((RelativeLayout) rootView, abTitle, icAddRule,
          icBackHome);
    }
    // The resource name comes back in package:type/entry form, so a missing ic_back_home is
    // reported by its name rather than by its integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
