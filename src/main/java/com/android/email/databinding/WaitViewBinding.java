/*
 * Binds the wait_view layout, whose RelativeLayout root is exposed both through getRoot and as the
 * wait field. Only one child, the title text view, is looked up, so bind uses a direct null check
 * rather than a labeled block. When that child is absent it throws a NullPointerException naming
 * its id.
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

public final class WaitViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout wait;

  @NonNull
  public final TextView waitForSyncTitle;

  private WaitViewBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout wait,
      @NonNull TextView waitForSyncTitle) {
    this.rootView = rootView;
    this.wait = wait;
    this.waitForSyncTitle = waitForSyncTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.wait_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitViewBinding bind(@NonNull View rootView) {
    // The root is cast before the lookup, so a root that is not a RelativeLayout fails with
    // ClassCastException before the missing-child check runs.
    RelativeLayout _wait = (RelativeLayout) rootView;

    TextView waitForSyncTitle = rootView.findViewById(R.id.wait_for_sync_title);
    if (waitForSyncTitle == null) {
      String missingId = rootView.getResources().getResourceName(R.id.wait_for_sync_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new WaitViewBinding((RelativeLayout) rootView, _wait, waitForSyncTitle);
  }
}
