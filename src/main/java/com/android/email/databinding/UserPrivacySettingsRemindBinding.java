/*
 * Binds the user_privacy_settings_remind layout, rooted in a ScrollView, to a holder. The holder
 * exposes a content container, a next button and four text views. inflate builds the tree and
 * passes its root to bind. bind searches for the six ids in a fixed order and throws, naming the
 * first one absent. Nothing is shared beyond the final references set once in the private
 * constructor.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class UserPrivacySettingsRemindBinding implements ViewBinding {
  /**
   * The root as cast by bind; getRoot returns this exact reference.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView userPrivacySettingsPath;

  @NonNull
  public final TextView userPrivacySettingsShort;

  @NonNull
  public final TextView userPrivacySettingsSummary;

  /**
   * Private, so a holder exists only after bind has found every child view.
   */
  private UserPrivacySettingsRemindBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout content, @NonNull Button next, @NonNull TextView privacyPolicy,
      @NonNull TextView userPrivacySettingsPath, @NonNull TextView userPrivacySettingsShort,
      @NonNull TextView userPrivacySettingsSummary) {
    this.rootView = rootView;
    this.content = content;
    this.next = next;
    this.privacyPolicy = privacyPolicy;
    this.userPrivacySettingsPath = userPrivacySettingsPath;
    this.userPrivacySettingsShort = userPrivacySettingsShort;
    this.userPrivacySettingsSummary = userPrivacySettingsSummary;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UserPrivacySettingsRemindBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies a null parent and false, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserPrivacySettingsRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach; the addView below does it and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.user_privacy_settings_remind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserPrivacySettingsRemindBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Example: if content is found but next is missing, id holds R.id.next at the break, and the
    // message carries next's resource name. privacy_policy and the later ids are never searched.
    missingId: {
      id = R.id.content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.next;
      // The Button type is enforced at this assignment, so a view with this id of another class
      // throws ClassCastException instead of reaching the missing-view message.
      Button next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = rootView.findViewById(id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.user_privacy_settings_path;
      TextView userPrivacySettingsPath = rootView.findViewById(id);
      if (userPrivacySettingsPath == null) {
        break missingId;
      }

      id = R.id.user_privacy_settings_short;
      TextView userPrivacySettingsShort = rootView.findViewById(id);
      if (userPrivacySettingsShort == null) {
        break missingId;
      }

      id = R.id.user_privacy_settings_summary;
      TextView userPrivacySettingsSummary = rootView.findViewById(id);
      if (userPrivacySettingsSummary == null) {
        break missingId;
      }

      // All six children exist at this point. The cast requires the root to be a ScrollView.
      return new UserPrivacySettingsRemindBinding((ScrollView) rootView, content, next,
          privacyPolicy, userPrivacySettingsPath, userPrivacySettingsShort,
          userPrivacySettingsSummary);
    }
    // Converts the failing integer id into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
