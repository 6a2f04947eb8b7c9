/*
 * Binds the fragment_about layout: a divider, a button, two images and two text views under a
 * ConstraintLayout root. The inflate overloads inflate detached, optionally attach to the given
 * parent and delegate to bind, which checks the six ids in field order and stops at the first one
 * absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so the layout may use any widget under this id.
   */
  @NonNull
  public final View aboutDivider;

  @NonNull
  public final Button goUpdate;

  @NonNull
  public final ImageView ivVersionCopy;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView versionTxt;

  @NonNull
  public final ImageView wpsLogo;

  private FragmentAboutBinding(@NonNull ConstraintLayout rootView, @NonNull View aboutDivider,
      @NonNull Button goUpdate, @NonNull ImageView ivVersionCopy, @NonNull TextView name,
      @NonNull TextView versionTxt, @NonNull ImageView wpsLogo) {
    this.rootView = rootView;
    this.aboutDivider = aboutDivider;
    this.goUpdate = goUpdate;
    this.ivVersionCopy = ivVersionCopy;
    this.name = name;
    this.versionTxt = versionTxt;
    this.wpsLogo = wpsLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the returned view is the layout root; with attachToParent true
    // the root is added to parent by hand, which must then be non-null.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.aboutDivider;
      // No cast on this lookup, unlike the others, so only absence can fail this step.
      View aboutDivider = rootView.findViewById(id);
      if (aboutDivider == null) {
        break missingId;
      }

      id = R.id.goUpdate;
      Button goUpdate = (Button) rootView.findViewById(id);
      if (goUpdate == null) {
        break missingId;
      }

      id = R.id.iv_version_copy;
      ImageView ivVersionCopy = (ImageView) rootView.findViewById(id);
      if (ivVersionCopy == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.version_txt;
      TextView versionTxt = (TextView) rootView.findViewById(id);
      if (versionTxt == null) {
        break missingId;
      }

      id = R.id.wps_logo;
      ImageView wpsLogo = (ImageView) rootView.findViewById(id);
      if (wpsLogo == null) {
        break missingId;
      }

      // Each argument is a non-null view from the lookups above; the order of checks decides which
      // id the error names, so if both goUpdate and name are absent the message names goUpdate's
      // resource, since it is checked first.
      return new FragmentAboutBinding((ConstraintLayout) rootView, aboutDivider, goUpdate,
          ivVersionCopy, name, versionTxt, wpsLogo);
    }
    // getResourceName gives the package-qualified name, in the form package:id/entry, of the id
    // whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
