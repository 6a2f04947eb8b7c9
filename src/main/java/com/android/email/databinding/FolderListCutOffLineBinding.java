/*
 * Wraps the folder_list_cut_off_line layout, whose only bound view is its LinearLayout root;
 * inflate and attach work as in the other bindings, and bind just checks and casts that root.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FolderListCutOffLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FolderListCutOffLineBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderListCutOffLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderListCutOffLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.folder_list_cut_off_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderListCutOffLineBinding bind(@NonNull View rootView) {
    // With no child ids to resolve, a null root is the only missing-view case, reported by
    // argument name rather than resource name; a root that is not a LinearLayout fails at the cast
    // below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FolderListCutOffLineBinding((LinearLayout) rootView);
  }
}
