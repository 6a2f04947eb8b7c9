/*
 * Wraps the toast_bar_remain layout in a holder exposing its description text, close image and
 * root container. inflate creates the tree and always hands it to bind. bind looks up the two
 * child views in order and throws with the resource name of the first one absent. The root
 * container itself needs no lookup, so it can never be the view reported.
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

public final class ToastBarRemainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView toastBarClose;

  /**
   * Same object as rootView, because bind assigns the root to both fields.
   */
  @NonNull
  public final RelativeLayout toastBarRemain;

  private ToastBarRemainBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView descriptionText, @NonNull ImageView toastBarClose,
      @NonNull RelativeLayout toastBarRemain) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.toastBarClose = toastBarClose;
    this.toastBarRemain = toastBarRemain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastBarRemainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given a container to resolve its
    // layout attributes against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastBarRemainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only informs layout parameters. A true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.toast_bar_remain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastBarRemainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is overwritten before each lookup, so on a break it names the view that failed. If
    // description_text is absent, the message reports it and toast_bar_close is never searched.
    missingId: {
      id = R.id.description_text;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.toast_bar_close;
      ImageView toastBarClose = rootView.findViewById(id);
      if (toastBarClose == null) {
        break missingId;
      }

      // Taken by cast rather than by findViewById because this view is the root itself. A root
      // that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout toastBarRemain = (RelativeLayout) rootView;

      return new ToastBarRemainBinding((RelativeLayout) rootView, descriptionText, toastBarClose,
          toastBarRemain);
    }
    // getResourceName gives a readable package:type/entry name for the failing integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
