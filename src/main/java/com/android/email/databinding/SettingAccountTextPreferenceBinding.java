/*
 * Binds the setting_account_text_preference layout: a LinearLayout root with an arrow image from
 * the app's R ids, plus an icon, a summary and a title found under the platform's android.R ids.
 * bind checks the four views in that order. It throws a NullPointerException naming the first id
 * not present.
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

public final class SettingAccountTextPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatImageView, so the view with id arrow_right must be of that class or a
   * subclass.
   */
  @NonNull
  public final AppCompatImageView arrowRight;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  private SettingAccountTextPreferenceBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView arrowRight, @NonNull ImageView icon, @NonNull TextView summary,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.arrowRight = arrowRight;
    this.icon = icon;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingAccountTextPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the caller attaches the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingAccountTextPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_account_text_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingAccountTextPreferenceBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.arrow_right;
      AppCompatImageView arrowRight = (AppCompatImageView) rootView.findViewById(id);
      if (arrowRight == null) {
        break missingId;
      }

      // The remaining three ids come from android.R rather than the app's R, so the layout must
      // declare them with the framework's id names.
      id = android.R.id.icon;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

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

      return new SettingAccountTextPreferenceBinding((LinearLayout) rootView, arrowRight, icon,
          summary, title);
    }
    // For a framework id the name comes out in android:id/entry form, for example
    // android:id/summary when the summary view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
