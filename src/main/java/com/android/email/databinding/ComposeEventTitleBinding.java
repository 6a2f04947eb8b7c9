/*
 * Inflates the event title layout straight into a caller-supplied parent and binds its legacy
 * title and subtitle text views. Unlike the other bindings, this one's root is the parent itself,
 * so getRoot returns the container the caller passed in.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ComposeEventTitleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView legacyTitle;

  @NonNull
  public final TextView subTitle;

  private ComposeEventTitleBinding(@NonNull View rootView, @NonNull TextView legacyTitle,
      @NonNull TextView subTitle) {
    this.rootView = rootView;
    this.legacyTitle = legacyTitle;
    this.subTitle = subTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeEventTitleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the two-argument inflate below needs a real container to attach
    // to; a null parent throws with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent at once, which is why there is no
    // attachToParent flag here.
    inflater.inflate(R.layout.compose_event_title, parent);
    // Binding parent means findViewById searches everything under it, so a view with the same id
    // already inside parent could be found.
    return bind(parent);
  }

  @NonNull
  public static ComposeEventTitleBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = R.id.legacy_title;
      TextView legacyTitle = rootView.findViewById(id);
      if (legacyTitle == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = rootView.findViewById(id);
      if (subTitle == null) {
        break missingId;
      }

      return new ComposeEventTitleBinding(rootView, legacyTitle, subTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
