/*
 * Binds the folders_activity layout, exposing its FrameLayout content pane alongside the
 * LinearLayout root. Inflation goes through bind, which needs content_pane to exist and be a
 * FrameLayout, and the root to be a LinearLayout.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FoldersActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout contentPane;

  private FoldersActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout contentPane) {
    this.rootView = rootView;
    this.contentPane = contentPane;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FoldersActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FoldersActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the layout itself; addView below does it only on request, and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.folders_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FoldersActivityBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.content_pane;
      FrameLayout contentPane = (FrameLayout) rootView.findViewById(id);
      if (contentPane == null) {
        break missingId;
      }

      // A content_pane of another view class throws ClassCastException at the lookup cast before
      // reaching this line, and the root cast here fails the same way for a root that is not a
      // LinearLayout.
      return new FoldersActivityBinding((LinearLayout) rootView, contentPane);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
