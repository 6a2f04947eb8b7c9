/*
 * Binds the certificate_preference layout, whose root is a RelativeLayout, to typed references for
 * two text views and an image view. Either inflate overload creates a fresh root, optionally adds
 * it to a parent, and passes it to bind. bind looks up each child by ID and throws, naming the
 * first one it cannot find.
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

public final class CertificatePreferenceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView preferenceCertAlias;

  @NonNull
  public final TextView preferenceCertCa;

  @NonNull
  public final ImageView preferenceCertCheck;

  private CertificatePreferenceBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView preferenceCertAlias, @NonNull TextView preferenceCertCa,
      @NonNull ImageView preferenceCertCheck) {
    this.rootView = rootView;
    this.preferenceCertAlias = preferenceCertAlias;
    this.preferenceCertCa = preferenceCertCa;
    this.preferenceCertCheck = preferenceCertCheck;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificatePreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CertificatePreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout parameters
    // from parent without adding it. Attaching is done separately below, so the view added is the
    // same one that gets bound.
    View root = inflater.inflate(R.layout.certificate_preference, parent, false);
    // attachToParent may only be true when parent is non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CertificatePreferenceBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // id is set before each findViewById, so a break leaves the missing view's ID in place for the
    // message.
    missingId: {
      id = R.id.preference_cert_alias;
      TextView preferenceCertAlias = rootView.findViewById(id);
      if (preferenceCertAlias == null) {
        break missingId;
      }

      id = R.id.preference_cert_ca;
      TextView preferenceCertCa = rootView.findViewById(id);
      if (preferenceCertCa == null) {
        break missingId;
      }

      id = R.id.preference_cert_check;
      ImageView preferenceCertCheck = rootView.findViewById(id);
      if (preferenceCertCheck == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout. Any other root type makes this
      // throw ClassCastException after all the children were found.
      return new CertificatePreferenceBinding((RelativeLayout) rootView, preferenceCertAlias,
          preferenceCertCa, preferenceCertCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
