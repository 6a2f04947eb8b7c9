/*
 * Binds the action bar used when creating an email filter: a RelativeLayout with two TextViews and
 * two ImageViews. Each inflate path ends in bind, which looks up the four children by ID in the
 * order subtitle, title, close, done and keeps them in final fields alongside the root. Any absent
 * child makes bind throw a NullPointerException carrying that child's resource name instead of
 * returning an incomplete binding.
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

public final class EmailFilterCreateActionbarViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView abSubtitle;

  @NonNull
  public final TextView abTitle;

  @NonNull
  public final ImageView icClose;

  @NonNull
  public final ImageView icDone;

  private EmailFilterCreateActionbarViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView abSubtitle, @NonNull TextView abTitle, @NonNull ImageView icClose,
      @NonNull ImageView icDone) {
    this.rootView = rootView;
    this.abSubtitle = abSubtitle;
    this.abTitle = abTitle;
    this.icClose = icClose;
    this.icDone = icDone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailFilterCreateActionbarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailFilterCreateActionbarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.email_filter_create_actionbar_view, parent, false);
    // addView is called on the parent directly, so attachToParent may be true only when a parent
    // is given.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailFilterCreateActionbarViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Because the subtitle is checked first, a layout that lacks every child reports
      // ab_subtitle, not ab_title.
      id = R.id.ab_subtitle;
      TextView abSubtitle = rootView.findViewById(id);
      if (abSubtitle == null) {
        break missingId;
      }

      id = R.id.ab_title;
      TextView abTitle = rootView.findViewById(id);
      if (abTitle == null) {
        break missingId;
      }

      id = R.id.ic_close;
      ImageView icClose = rootView.findViewById(id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.ic_done;
      ImageView icDone = rootView.findViewById(id);
      if (icDone == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the view passed to bind is not a
      // RelativeLayout.
      return new EmailFilterCreateActionbarViewBinding((RelativeLayout) rootView, abSubtitle,
          abTitle, icClose, icDone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
