/*
 * Wraps the layout_search_view layout, a LinearLayout holding an animated hint text and a search
 * icon. Both inflate methods end in bind, which looks up the two views by id. bind builds the
 * binding, or throws naming the first id it cannot find.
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
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class LayoutSearchViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView animatedHint;

  @NonNull
  public final ImageView animatedSearchIcon;

  private LayoutSearchViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView animatedHint, @NonNull ImageView animatedSearchIcon) {
    this.rootView = rootView;
    this.animatedHint = animatedHint;
    this.animatedSearchIcon = animatedSearchIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root pointing at the inflated LinearLayout; a parent, if given,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.layout_search_view, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSearchViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // If animated_hint is found but animated_search_icon is not, the block is left with id set to
    // R.id.animated_search_icon. The exception names that id.
    missingId: {
      id = R.id.animated_hint;
      TextView animatedHint = rootView.findViewById(id);
      if (animatedHint == null) {
        break missingId;
      }

      id = R.id.animated_search_icon;
      ImageView animatedSearchIcon = rootView.findViewById(id);
      if (animatedSearchIcon == null) {
        break missingId;
      }

      // Throws ClassCastException if the view being bound is not a LinearLayout.
      return new LayoutSearchViewBinding((LinearLayout) rootView, animatedHint, animatedSearchIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
