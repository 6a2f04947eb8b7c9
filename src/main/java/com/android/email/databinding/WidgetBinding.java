/*
 * Binds the widget layout to a holder that exposes several views. These are a header container,
 * title, count and tap text views, a compose image, a message ListView, an empty-list message and
 * a configure prompt. inflate builds the tree and routes its root through bind. bind looks up
 * eight ids in a fixed order, stops at the first one absent and throws with its resource name.
 * Once construction succeeds, every field is a final, non-null reference.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class WidgetBinding implements ViewBinding {
  /**
   * Held as a LinearLayout because bind casts the root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyMessageList;

  @NonNull
  public final ListView messageList;

  @NonNull
  public final TextView tapToConfigure;

  @NonNull
  public final ImageView widgetCompose;

  @NonNull
  public final TextView widgetCount;

  @NonNull
  public final LinearLayout widgetHeader;

  @NonNull
  public final TextView widgetTap;

  @NonNull
  public final TextView widgetTitle;

  /**
   * Private: only bind constructs this, after all eight children have been found.
   */
  private WidgetBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyMessageList,
      @NonNull ListView messageList, @NonNull TextView tapToConfigure,
      @NonNull ImageView widgetCompose, @NonNull TextView widgetCount,
      @NonNull LinearLayout widgetHeader, @NonNull TextView widgetTap, @NonNull TextView widgetTitle) {
    this.rootView = rootView;
    this.emptyMessageList = emptyMessageList;
    this.messageList = messageList;
    this.tapToConfigure = tapToConfigure;
    this.widgetCompose = widgetCompose;
    this.widgetCount = widgetCount;
    this.widgetHeader = widgetHeader;
    this.widgetTap = widgetTap;
    this.widgetTitle = widgetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is not forwarded; the addView below attaches instead and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id tracks the current lookup. Example: if widget_count is the only missing id,
    // empty_message_list, message_list, tap_to_configure and widget_compose resolve, then the
    // break leaves id at R.id.widget_count.
    missingId: {
      id = R.id.empty_message_list;
      TextView emptyMessageList = rootView.findViewById(id);
      if (emptyMessageList == null) {
        break missingId;
      }

      id = R.id.message_list;
      // The ListView type is enforced at this assignment; a view with this id of another class
      // throws ClassCastException here.
      ListView messageList = rootView.findViewById(id);
      if (messageList == null) {
        break missingId;
      }

      id = R.id.tap_to_configure;
      TextView tapToConfigure = rootView.findViewById(id);
      if (tapToConfigure == null) {
        break missingId;
      }

      id = R.id.widget_compose;
      ImageView widgetCompose = rootView.findViewById(id);
      if (widgetCompose == null) {
        break missingId;
      }

      id = R.id.widget_count;
      TextView widgetCount = rootView.findViewById(id);
      if (widgetCount == null) {
        break missingId;
      }

      id = R.id.widget_header;
      LinearLayout widgetHeader = rootView.findViewById(id);
      if (widgetHeader == null) {
        break missingId;
      }

      id = R.id.widget_tap;
      TextView widgetTap = rootView.findViewById(id);
      if (widgetTap == null) {
        break missingId;
      }

      id = R.id.widget_title;
      TextView widgetTitle = rootView.findViewById(id);
      if (widgetTitle == null) {
        break missingId;
      }

      // All eight children exist here. The cast requires the root to be a LinearLayout.
      return new WidgetBinding((LinearLayout) rootView, emptyMessageList, messageList,
          tapToConfigure, widgetCompose, widgetCount, widgetHeader, widgetTap, widgetTitle);
    }
    // getResourceName maps the failing id to a package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
