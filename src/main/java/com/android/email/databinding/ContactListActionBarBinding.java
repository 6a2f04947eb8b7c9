/*
 * Binds the contact list action bar: two buttons and a title text view inside a RelativeLayout
 * root. The ids come from the platform's android.R namespace rather than the app's R, so the
 * layout must use those framework ids for bind to succeed. bind checks button1, button2 and title
 * in that order and throws on the first one absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ContactListActionBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final TextView title;

  private ContactListActionBarBinding(@NonNull RelativeLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull TextView title) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the bar is detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactListActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params. It must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.contact_list_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactListActionBarBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in id.
    int id;
    missingId: {
      // Framework ids resolve to framework resource names, so a failure message reads like
      // android:id/button1 rather than carrying the app's package.
      id = android.R.id.button1;
      Button button1 = rootView.findViewById(id);
      if (button1 == null) {
        break missingId;
      }

      id = android.R.id.button2;
      Button button2 = rootView.findViewById(id);
      if (button2 == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups succeed, so a root of the wrong type
      // throws ClassCastException rather than the missing-view error.
      return new ContactListActionBarBinding((RelativeLayout) rootView, button1, button2, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
