/*
 * Gives typed access to the account_group_item layout: its AccountGroupView root plus two
 * TextViews and an ImageView. The inflate overloads build the tree and pass it to bind. bind
 * resolves every child by ID and either returns a binding or throws naming the first absent one.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.AccountGroupView;

public final class AccountGroupItemBinding implements ViewBinding {
  @NonNull
  private final AccountGroupView rootView;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final ImageView check;

  @NonNull
  public final TextView unseencount;

  private AccountGroupItemBinding(@NonNull AccountGroupView rootView,
      @NonNull TextView accountName, @NonNull ImageView check, @NonNull TextView unseencount) {
    this.rootView = rootView;
    this.accountName = accountName;
    this.check = check;
    this.unseencount = unseencount;
  }

  @Override
  @NonNull
  public AccountGroupView getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false still lets the inflater derive layout params from
    // parent, while attaching is left to the flag below. If attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.account_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountGroupItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out with id still set to that view's ID. For example, if account_name
    // is found but check is not, id is R.id.check and the message names check.
    missingId: {
      id = R.id.account_name;
      TextView accountName = rootView.findViewById(id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.check;
      ImageView check = rootView.findViewById(id);
      if (check == null) {
        break missingId;
      }

      id = R.id.unseencount;
      TextView unseencount = rootView.findViewById(id);
      if (unseencount == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not an AccountGroupView, even if all
      // three children were found.
      return new AccountGroupItemBinding((AccountGroupView) rootView, accountName, check,
          unseencount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
