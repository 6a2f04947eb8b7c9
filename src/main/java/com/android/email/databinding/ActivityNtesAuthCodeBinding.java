/*
 * Gives typed access to the activity_ntes_auth_code layout, a LinearLayout root with one Button
 * and one TextView. Inflation goes through bind, which looks up the button and then the text view
 * and builds the binding only if both exist. Otherwise it throws a NullPointerException naming the
 * first missing ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ActivityNtesAuthCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button ntesAuthCodeBt;

  @NonNull
  public final TextView ntesAuthCodeTv;

  private ActivityNtesAuthCodeBinding(@NonNull LinearLayout rootView,
      @NonNull Button ntesAuthCodeBt, @NonNull TextView ntesAuthCodeTv) {
    this.rootView = rootView;
    this.ntesAuthCodeBt = ntesAuthCodeBt;
    this.ntesAuthCodeTv = ntesAuthCodeTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNtesAuthCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNtesAuthCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attachToParent true needs a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.activity_ntes_auth_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNtesAuthCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is checked first, so if both children are missing, the error names
      // ntes_auth_code_bt.
      id = R.id.ntes_auth_code_bt;
      Button ntesAuthCodeBt = (Button) rootView.findViewById(id);
      if (ntesAuthCodeBt == null) {
        break missingId;
      }

      id = R.id.ntes_auth_code_tv;
      TextView ntesAuthCodeTv = (TextView) rootView.findViewById(id);
      if (ntesAuthCodeTv == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityNtesAuthCodeBinding((LinearLayout) rootView, ntesAuthCodeBt,
          ntesAuthCodeTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
