/*
 * Binds a preferences category row to typed fields for its arrow, icon, title, summary and widget
 * frame, using the app's arrow_right ID and framework IDs for the rest. inflate creates the row
 * and forwards it to bind. bind searches the root's subtree for each ID in turn and builds the
 * binding only when all five are present. Otherwise it throws a NullPointerException with the
 * resource name of the first ID that is missing.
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

public final class PreferencesCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView arrowRight;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout widgetFrame;

  private PreferencesCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView arrowRight, @NonNull ImageView icon, @NonNull TextView summary,
      @NonNull TextView title, @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.arrowRight = arrowRight;
    this.icon = icon;
    this.summary = summary;
    this.title = title;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the category row comes back free-standing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferencesCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Separating inflation from attaching lets the same bind run on the root whether the caller
    // adds it now or later; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.preferences_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findViewById also matches the root itself, so an ID placed on the root would satisfy this
      // lookup.
      id = R.id.arrow_right;
      AppCompatImageView arrowRight = rootView.findViewById(R.id.arrow_right);
      if (arrowRight == null) {
        break missingId;
      }

      id = android.R.id.icon;
      ImageView icon = rootView.findViewById(android.R.id.icon);
      if (icon == null) {
        break missingId;
      }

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

      // widget_frame is the last lookup, so it is reported only when the other four are present; a
      // category layout without it throws with a message ending in android:id/widget_frame.
      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = rootView.findViewById(android.R.id.widget_frame);
      if (widgetFrame == null) {
        break missingId;
      }

      // All five fields are final and set only here, so the binding cannot later point to other
      // views.
      return new PreferencesCategoryBinding((LinearLayout) rootView, arrowRight, icon, summary,
          title, widgetFrame);
    }
    // id holds whichever ID was assigned just before the break, and that choice picks the name in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
