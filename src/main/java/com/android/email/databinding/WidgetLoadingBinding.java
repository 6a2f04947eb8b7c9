/*
 * Binds the widget loading layout, a FrameLayout root holding one text view. The inflate overloads
 * inflate that layout detached, optionally add it to the given parent, and pass it to bind. bind
 * finds the text view by ID and throws with the resource name if it is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class WidgetLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final FrameLayout widgetLoading;

  private WidgetLoadingBinding(@NonNull FrameLayout rootView, @NonNull TextView loadingText,
      @NonNull FrameLayout widgetLoading) {
    this.rootView = rootView;
    this.loadingText = loadingText;
    this.widgetLoading = widgetLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching happens through addView, so bind
    // receives the layout root.
    View root = inflater.inflate(R.layout.widget_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loading_text;
      TextView loadingText = rootView.findViewById(id);
      if (loadingText == null) {
        break missingId;
      }

      // widgetLoading is the root itself, cast to FrameLayout; a root of any other type fails with
      // ClassCastException.
      FrameLayout widgetLoading = (FrameLayout) rootView;

      return new WidgetLoadingBinding((FrameLayout) rootView, loadingText, widgetLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
