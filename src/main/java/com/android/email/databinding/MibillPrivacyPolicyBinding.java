/*
 * Binds the mibill_privacy_policy layout, a LinearLayout root holding a CheckBox and a TextView
 * that are exposed as public final fields. Both inflate overloads end in bind, which looks up the
 * two children and throws if either one is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class MibillPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbMibillPrivacyPolicy;

  @NonNull
  public final TextView tvMibillPrivacyPolicy;

  private MibillPrivacyPolicyBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbMibillPrivacyPolicy, @NonNull TextView tvMibillPrivacyPolicy) {
    this.rootView = rootView;
    this.cbMibillPrivacyPolicy = cbMibillPrivacyPolicy;
    this.tvMibillPrivacyPolicy = tvMibillPrivacyPolicy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MibillPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MibillPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only sizes the layout params, since attachToRoot is always false. Attaching
    // happens on the next lines, so a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.mibill_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MibillPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // id is set before each lookup, so after a break it holds the id that failed. Lookups stop at
    // the first missing view, so with both views absent only cb_mibill_privacy_policy is reported.
    missingId: {
      id = R.id.cb_mibill_privacy_policy;
      CheckBox cbMibillPrivacyPolicy = rootView.findViewById(id);
      if (cbMibillPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_mibill_privacy_policy;
      TextView tvMibillPrivacyPolicy = rootView.findViewById(id);
      if (tvMibillPrivacyPolicy == null) {
        break missingId;
      }

      // The root cast runs only after both children are found, so a root that is not a
      // LinearLayout throws ClassCastException instead of the missing-view error.
      return new MibillPrivacyPolicyBinding((LinearLayout) rootView, cbMibillPrivacyPolicy,
          tvMibillPrivacyPolicy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
