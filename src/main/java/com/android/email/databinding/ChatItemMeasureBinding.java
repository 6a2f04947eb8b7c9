/*
 * Binds the chat_item_measure layout, a RelativeLayout root holding a LinearLayout child found by
 * ID, and exposes the root again as chatviewItem. The inflate overloads create the root detached,
 * optionally add it to parent, and pass it to bind.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ChatItemMeasureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the root view itself, not a separate child.
   */
  @NonNull
  public final RelativeLayout chatviewItem;

  @NonNull
  public final LinearLayout measureContainer;

  private ChatItemMeasureBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout chatviewItem, @NonNull LinearLayout measureContainer) {
    this.rootView = rootView;
    this.chatviewItem = chatviewItem;
    this.measureContainer = measureContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemMeasureBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is left detached without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemMeasureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_item_measure, parent, false);
    if (attachToParent) {
      // A non-null parent is required when this is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemMeasureBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // Cast without a lookup. A root of another type throws ClassCastException rather than the
      // missing-view exception.
      RelativeLayout chatviewItem = (RelativeLayout) rootView;

      id = R.id.measure_container;
      LinearLayout measureContainer = rootView.findViewById(id);
      // Only measure_container can trigger the missing-view path.
      if (measureContainer == null) {
        break missingId;
      }

      return new ChatItemMeasureBinding((RelativeLayout) rootView, chatviewItem, measureContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
