/*
 * Gives typed, fixed references to the seven views of the item_sidebar_account layout, whose root
 * is a ConstraintLayout. Both inflate methods create the root and pass it to bind, and bind can
 * also take a view inflated elsewhere. bind looks up each id once, in order, and calls the private
 * constructor only when all seven are found. A built binding therefore never holds a null view.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ItemSidebarAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowRight;

  @NonNull
  public final ImageView dividerLine;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  private ItemSidebarAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowRight, @NonNull ImageView dividerLine,
      @NonNull Guideline guideline4, @NonNull Guideline guideline5, @NonNull ImageView imageView,
      @NonNull TextView textView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.arrowRight = arrowRight;
    this.dividerLine = dividerLine;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.imageView = imageView;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSidebarAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root gets no layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSidebarAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so root is the inflated ConstraintLayout rather than the
    // parent. A given parent only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_sidebar_account, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with null this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSidebarAccountBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookups run from arrowRight to textView2. If arrowRight and dividerLine exist but guideline4
    // does not, id holds R.id.guideline4 and no later view is checked.
    missingId: {
      id = R.id.arrowRight;
      ImageView arrowRight = rootView.findViewById(id);
      if (arrowRight == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      ImageView dividerLine = rootView.findViewById(id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = rootView.findViewById(id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = rootView.findViewById(id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      // The cast runs after every lookup has succeeded. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ItemSidebarAccountBinding((ConstraintLayout) rootView, arrowRight, dividerLine,
          guideline4, guideline5, imageView, textView, textView2);
    }
    // Turns the numeric id into its full package:id/name form for the message. This line is
    // reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
