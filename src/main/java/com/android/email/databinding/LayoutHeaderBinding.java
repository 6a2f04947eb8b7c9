/*
 * Binds the layout_header layout, which is inflated straight into a caller's parent instead of
 * into a root of its own. The parent then serves as the binding's root. inflate adds the layout's
 * views to the parent and runs bind on it. bind finds the header image and state text by id or
 * throws naming the first one missing.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.email.view.ScrollFrameAnimation;

public final class LayoutHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ScrollFrameAnimation listviewHeaderImg;

  @NonNull
  public final TextView stateView;

  private LayoutHeaderBinding(@NonNull View rootView,
      @NonNull ScrollFrameAnimation listviewHeaderImg, @NonNull TextView stateView) {
    this.rootView = rootView;
    this.listviewHeaderImg = listviewHeaderImg;
    this.stateView = stateView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Null is rejected up front with the message "parent", because the views are added to it and
    // it becomes the root. No overload works without a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this form attaches the inflated views, so parent is what bind and
    // getRoot see.
    inflater.inflate(R.layout.layout_header, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.listview_header_img;
      // findViewById searches the parent's whole subtree. Another view with the same id elsewhere
      // under the parent could be matched here.
      ScrollFrameAnimation listviewHeaderImg = rootView.findViewById(id);
      if (listviewHeaderImg == null) {
        break missingId;
      }

      id = R.id.stateView;
      TextView stateView = rootView.findViewById(id);
      if (stateView == null) {
        break missingId;
      }

      return new LayoutHeaderBinding(rootView, listviewHeaderImg, stateView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
