/*
 * Binds the actionable_toast_row layout: three ImageViews, two TextViews, two LinearLayouts and a
 * plain View. inflate adds the layout into a required parent and binds that parent, so getRoot
 * returns the caller's ViewGroup. bind looks up all eight children in order and throws on the
 * first absent ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class ActionableToastRowBinding implements ViewBinding {
  /**
   * Not a view created by this class: after inflate it is the parent the caller passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout actionButton;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView descriptionIcon;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout errorArr;

  /**
   * Typed as View, so any view carrying the separator ID passes the lookup.
   */
  @NonNull
  public final View separator;

  private ActionableToastRowBinding(@NonNull View rootView, @NonNull LinearLayout actionButton,
      @NonNull ImageView actionIcon, @NonNull TextView actionText,
      @NonNull ImageView closeButton, @NonNull ImageView descriptionIcon,
      @NonNull TextView descriptionText, @NonNull LinearLayout errorArr,
      @NonNull View separator) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionIcon = actionIcon;
    this.actionText = actionText;
    this.closeButton = closeButton;
    this.descriptionIcon = descriptionIcon;
    this.descriptionText = descriptionText;
    this.errorArr = errorArr;
    this.separator = separator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionableToastRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front with the message "parent", before any inflation happens.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root and no attach flag, the inflater attaches the new views to parent right
    // away. This class offers no inflate that leaves them detached.
    inflater.inflate(R.layout.actionable_toast_row, parent);
    return bind(parent);
  }

  @NonNull
  public static ActionableToastRowBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // A view that lacks this layout's children fails on action_button first, since it heads the
      // lookup order.
      id = R.id.action_button;
      LinearLayout actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.action_icon;
      ImageView actionIcon = rootView.findViewById(id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.action_text;
      TextView actionText = rootView.findViewById(id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.description_icon;
      ImageView descriptionIcon = rootView.findViewById(id);
      if (descriptionIcon == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.error_arr;
      LinearLayout errorArr = rootView.findViewById(id);
      if (errorArr == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      // rootView goes in uncast, so the root type does not matter once all eight IDs resolve.
      return new ActionableToastRowBinding(rootView, actionButton, actionIcon, actionText,
          closeButton, descriptionIcon, descriptionText, errorArr, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
