/*
 * Binds a layout made of a LinearLayout root with two text views, shareFileName and shareFrom.
 * Callers either inflate it through an inflate overload, which funnels into bind, or call bind on
 * an existing root. bind resolves both views by ID in order and fails on the first one that is
 * missing.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class WpsCartContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView shareFileName;

  @NonNull
  public final TextView shareFrom;

  private WpsCartContentBinding(@NonNull LinearLayout rootView, @NonNull TextView shareFileName,
      @NonNull TextView shareFrom) {
    this.rootView = rootView;
    this.shareFileName = shareFileName;
    this.shareFrom = shareFrom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpsCartContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpsCartContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.wps_cart_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpsCartContentBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID being looked up, so after a break it names the first absent view. If
    // both views are missing, the message reports share_file_name only.
    missingId: {
      id = R.id.share_file_name;
      TextView shareFileName = rootView.findViewById(id);
      if (shareFileName == null) {
        break missingId;
      }

      id = R.id.share_from;
      TextView shareFrom = rootView.findViewById(id);
      if (shareFrom == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type fails here with
      // ClassCastException even when both children were found.
      return new WpsCartContentBinding((LinearLayout) rootView, shareFileName, shareFrom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
