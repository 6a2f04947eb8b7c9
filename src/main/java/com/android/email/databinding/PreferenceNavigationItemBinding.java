/*
 * Binds a preference navigation row with a right-arrow image, a title and a summary to typed
 * fields, and also exposes the root LinearLayout as navigationRoot. inflate creates the row and
 * delegates to bind. bind checks the app's arrow_right ID first, then casts the root, then checks
 * the framework summary and title IDs. It throws naming the first ID that is not found.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class PreferenceNavigationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView arrowRight;

  @NonNull
  public final LinearLayout navigationRoot;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  private PreferenceNavigationItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView arrowRight, @NonNull LinearLayout navigationRoot,
      @NonNull TextView summary, @NonNull TextView title) {
    this.rootView = rootView;
    this.arrowRight = arrowRight;
    this.navigationRoot = navigationRoot;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceNavigationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the row is returned unattached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceNavigationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching, then adding it explicitly, gives the row its
    // parent's layout params in both cases; a null parent with attachToParent true throws at
    // addView.
    View root = inflater.inflate(R.layout.preference_navigation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceNavigationItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // arrow_right is looked up before the root is cast, so a missing arrow is reported even when
      // the root is not a LinearLayout.
      id = R.id.arrow_right;
      AppCompatImageView arrowRight = rootView.findViewById(R.id.arrow_right);
      if (arrowRight == null) {
        break missingId;
      }

      // navigationRoot is the root itself, so this cast is not an ID lookup; a root of another
      // type throws ClassCastException here.
      LinearLayout navigationRoot = (LinearLayout) rootView;

      id = android.R.id.summary;
      TextView summary = rootView.findViewById(android.R.id.summary);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = rootView.findViewById(android.R.id.title);
      if (title == null) {
        break missingId;
      }

      return new PreferenceNavigationItemBinding((LinearLayout) rootView, arrowRight,
          navigationRoot, summary, title);
    }
    // For a row missing only its summary, id still holds the summary ID and the message ends with
    // android:id/summary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
