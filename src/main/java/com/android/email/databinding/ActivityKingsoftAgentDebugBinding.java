/*
 * Binds the activity_kingsoft_agent_debug layout, exposing a ListView of debug items and the
 * FrameLayout root. inflate passes the tree to bind, which finds the list by id and throws if it
 * is absent. The field named parent is the root itself, not the parent argument of inflate.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * @noinspection ALL
 */
public final class ActivityKingsoftAgentDebugBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView debugItems;

  /**
   * Refers to the root FrameLayout, the same object as rootView, not to any container passed to
   * inflate.
   */
  @NonNull
  public final FrameLayout parent;

  private ActivityKingsoftAgentDebugBinding(@NonNull FrameLayout rootView,
      @NonNull ListView debugItems, @NonNull FrameLayout parent) {
    this.rootView = rootView;
    this.debugItems = debugItems;
    this.parent = parent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKingsoftAgentDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKingsoftAgentDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate argument parent is only used for layout parameters and the optional addView, and
    // it is not stored.
    View root = inflater.inflate(R.layout.activity_kingsoft_agent_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKingsoftAgentDebugBinding bind(@NonNull View rootView) {
    int id;
    // Only debugItems is looked up, so a missing-view error always names R.id.debugItems.
    missingId: {
      id = R.id.debugItems;
      ListView debugItems = rootView.findViewById(R.id.debugItems);
      if (debugItems == null) {
        break missingId;
      }

      // Cast instead of looked up. A root that is not a FrameLayout throws ClassCastException.
      FrameLayout parent = (FrameLayout) rootView;

      return new ActivityKingsoftAgentDebugBinding((FrameLayout) rootView, debugItems, parent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
