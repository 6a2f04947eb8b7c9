/*
 * Binds a preference row layout with a title, a summary and a widget frame, whose root
 * LinearLayout is also exposed as navigationRoot. inflate builds the row and calls bind. bind
 * takes navigationRoot from the root itself and then finds the three children using framework IDs
 * from android.R, not app IDs. If any child is missing, it throws a NullPointerException naming
 * that framework ID.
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

public final class PreferenceNavigationCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout navigationRoot;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout widgetFrame;

  private PreferenceNavigationCheckBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout navigationRoot, @NonNull TextView summary, @NonNull TextView title,
      @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.navigationRoot = navigationRoot;
    this.summary = summary;
    this.title = title;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceNavigationCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflated root gets no parent layout params, and attachToParent must be
    // false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceNavigationCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView is called only when attachToParent is true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.preference_navigation_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceNavigationCheckBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // navigationRoot is the root view itself rather than a found child, so it has no ID check
      // and cannot be the cause of the missing-ID exception.
      LinearLayout navigationRoot = (LinearLayout) rootView;

      // The framework summary, title and widget_frame IDs are used, so getResourceName below
      // yields android:id/... names when one of them is missing.
      id = android.R.id.summary;
      TextView summary = rootView.findViewById(android.R.id.summary);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = rootView.findViewById(android.R.id.title);
      if (title == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = rootView.findViewById(android.R.id.widget_frame);
      if (widgetFrame == null) {
        break missingId;
      }

      // navigationRoot and rootView point to the same LinearLayout, so the getRoot result and the
      // navigationRoot field are one object.
      return new PreferenceNavigationCheckBinding((LinearLayout) rootView, navigationRoot, summary,
          title, widgetFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message uses the last ID assigned before the break; a row with no title gives a message
    // ending in android:id/title.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
