/*
 * Binds mailbox_item, a LinearLayout row with one TextView for the mailbox name. Both inflate
 * routes end in bind, which requires that one id and throws naming it when it is absent.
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

public final class MailboxItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mailboxName;

  private MailboxItemBinding(@NonNull LinearLayout rootView, @NonNull TextView mailboxName) {
    this.rootView = rootView;
    this.mailboxName = mailboxName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailboxItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached: no parent layout params, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailboxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the row itself; a parent only provides layout params.
    View root = inflater.inflate(R.layout.mailbox_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailboxItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // With a single lookup, the only possible message names mailbox_name.
    missingId: {
      id = R.id.mailbox_name;
      TextView mailboxName = rootView.findViewById(id);
      if (mailboxName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new MailboxItemBinding((LinearLayout) rootView, mailboxName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
