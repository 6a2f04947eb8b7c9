/*
 * Wraps the client certificate selector layout in typed fields for its alias label, title and
 * select button. inflate loads the layout without attaching it, optionally adds it to a parent,
 * and then hands the root to bind. bind resolves the three children by id and throws on the first
 * one it cannot find.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.android.email.view.CertificateSelector;

public final class ClientCertificateSelector2Binding implements ViewBinding {
  /**
   * The layout's top element must be a CertificateSelector: bind casts the root to that type
   * without a check, so any other root type fails with ClassCastException.
   */
  @NonNull
  private final CertificateSelector rootView;

  @NonNull
  public final TextView certificateAlias;

  @NonNull
  public final TextView legacyTitle;

  @NonNull
  public final RelativeLayout selectButton;

  private ClientCertificateSelector2Binding(@NonNull CertificateSelector rootView,
      @NonNull TextView certificateAlias, @NonNull TextView legacyTitle,
      @NonNull RelativeLayout selectButton) {
    this.rootView = rootView;
    this.certificateAlias = certificateAlias;
    this.legacyTitle = legacyTitle;
    this.selectButton = selectButton;
  }

  @Override
  @NonNull
  public CertificateSelector getRoot() {
    return rootView;
  }

  @NonNull
  public static ClientCertificateSelector2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClientCertificateSelector2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the layout params here. Adding to the parent happens in a separate
    // step, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.client_certificate_selector2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClientCertificateSelector2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The three lookups run in the order certificate_alias, legacy_title, select_button. If both
    // the alias and the button are absent, only certificate_alias is reported, because the block
    // exits at the first null.
    missingId: {
      id = R.id.certificate_alias;
      TextView certificateAlias = rootView.findViewById(R.id.certificate_alias);
      if (certificateAlias == null) {
        break missingId;
      }

      id = R.id.legacy_title;
      TextView legacyTitle = rootView.findViewById(R.id.legacy_title);
      if (legacyTitle == null) {
        break missingId;
      }

      id = R.id.select_button;
      RelativeLayout selectButton = rootView.findViewById(R.id.select_button);
      if (selectButton == null) {
        break missingId;
      }

      return new ClientCertificateSelector2Binding((CertificateSelector) rootView, certificateAlias,
          legacyTitle, selectButton);
    }
    // The numeric id is turned into its resource name so the exception names the missing view
    // rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
