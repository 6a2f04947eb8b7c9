/*
 * Binds the views of the account_setting_delete_preference layout to typed fields, so callers
 * reach them without repeated lookups. Either inflate overload builds the layout and passes its
 * root to bind. bind looks up five children by ID, checks each for null, and hands them with the
 * root LinearLayout to the private constructor. The first child that is missing ends the lookup
 * with a NullPointerException naming that ID, so a returned binding has every field filled.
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

public final class AccountSettingDeletePreferenceBinding implements ViewBinding {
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

  private AccountSettingDeletePreferenceBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView arrowRight, @NonNull ImageView icon,
      @NonNull TextView summary, @NonNull TextView title, @NonNull LinearLayout widgetFrame) {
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
  public static AccountSettingDeletePreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSettingDeletePreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attachToRoot
    // is false, and attaching happens below. When attachToParent is true, parent must be non-null,
    // or addView throws.
    View root = inflater.inflate(R.layout.account_setting_delete_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSettingDeletePreferenceBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return; id still holds the
    // ID that was not found.
    missingId: {
      id = R.id.arrow_right;
      AppCompatImageView arrowRight = (AppCompatImageView) rootView.findViewById(id);
      if (arrowRight == null) {
        break missingId;
      }

      // These IDs come from the platform's android.R.id, not the app's R.id, so the layout must
      // declare them with the android: prefix.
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

      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = (LinearLayout) rootView.findViewById(id);
      if (widgetFrame == null) {
        break missingId;
      }

      return new AccountSettingDeletePreferenceBinding((LinearLayout) rootView, arrowRight, icon,
          summary, title, widgetFrame);
    }
    // Example: if title is absent, id is android.R.id.title, and getResourceName yields
    // android:id/title for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
