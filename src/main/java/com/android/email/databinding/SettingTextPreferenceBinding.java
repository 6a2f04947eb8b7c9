/*
 * Binds the setting_text_preference layout: a LinearLayout root, exposed again as navigationRoot,
 * that holds a title, a summary and a widget frame under android.R ids. bind reads the root first,
 * then looks up summary, title and widget_frame in that order. It throws a NullPointerException
 * that names the first one missing.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class SettingTextPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind takes it from the root, not by id.
   */
  @NonNull
  public final LinearLayout navigationRoot;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  /**
   * Must be a LinearLayout, not just any ViewGroup, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout widgetFrame;

  private SettingTextPreferenceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout navigationRoot, @NonNull TextView summary, @NonNull TextView title,
      @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.navigationRoot = navigationRoot;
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
  public static SettingTextPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingTextPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the root; attachment, if requested, is done by addView on
    // the next line.
    View root = inflater.inflate(R.layout.setting_text_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingTextPreferenceBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // This step assigns no id and cannot break out, so the first possible break carries
      // android.R.id.summary.
      LinearLayout navigationRoot = (LinearLayout) rootView;

      id = android.R.id.summary;
      TextView summary = (TextView) rootView.findViewById(id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = (LinearLayout) rootView.findViewById(id);
      if (widgetFrame == null) {
        break missingId;
      }

      return new SettingTextPreferenceBinding((LinearLayout) rootView, navigationRoot, summary,
          title, widgetFrame);
    }
    // Names the framework id that was not found, such as android:id/widget_frame when only the
    // frame is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
