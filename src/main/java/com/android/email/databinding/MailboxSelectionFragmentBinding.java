/*
 * Binds mailbox_selection_fragment, a LinearLayout root. The content field is the root itself, and
 * list is the ListView carrying the platform id android.R.id.list. Both inflate methods create the
 * root and end in bind, which throws if the list is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class MailboxSelectionFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, taken in bind without a lookup.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ListView list;

  private MailboxSelectionFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout content, @NonNull ListView list) {
    this.rootView = rootView;
    this.content = content;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailboxSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailboxSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the inflated layout; parent is used only for layout params.
    View root = inflater.inflate(R.layout.mailbox_selection_fragment, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailboxSelectionFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // This cast runs before id is set. A root that is not a LinearLayout throws
      // ClassCastException here rather than the missing-view exception.
      LinearLayout content = (LinearLayout) rootView;

      // This is the platform id from android.R, not the app's R. The resource name in a failure
      // message therefore carries the android package, as android:id/list.
      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as content.
      return new MailboxSelectionFragmentBinding((LinearLayout) rootView, content, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
