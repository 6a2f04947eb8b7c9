/*
 * Binds the bottom button preference layout, a LinearLayout whose one required child is the next
 * Button. inflate creates the layout detached, optionally adds it to a parent, and passes the root
 * to bind.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class BottomBtnPreferenceBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button next;

  private BottomBtnPreferenceBinding(LinearLayout rootView, Button next) {
    this.rootView = rootView;
    this.next = next;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static BottomBtnPreferenceBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BottomBtnPreferenceBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_btn_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If the next Button is absent, id still holds its resource ID at the break, so the message
   * below names that ID's resource name; otherwise the root must be a LinearLayout for the cast to
   * succeed.
   */
  public static BottomBtnPreferenceBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.next;
      Button next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      return new BottomBtnPreferenceBinding((LinearLayout) rootView, next);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
