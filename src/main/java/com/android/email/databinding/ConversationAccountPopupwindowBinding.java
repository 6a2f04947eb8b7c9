/*
 * Binds the conversation account popup layout, whose root is an AccountActionBarView containing a
 * ListView. bind takes the root itself as the filter action view instead of looking it up, so
 * rootView and filterActionView are the same object. Only the list is searched for by ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.AccountActionBarView;

public final class ConversationAccountPopupwindowBinding implements ViewBinding {
  private final AccountActionBarView rootView;

  public final AccountActionBarView filterActionView;

  public final ListView list;

  private ConversationAccountPopupwindowBinding(AccountActionBarView rootView,
      AccountActionBarView filterActionView, ListView list) {
    this.rootView = rootView;
    this.filterActionView = filterActionView;
    this.list = list;
  }

  @Override
  public AccountActionBarView getRoot() {
    return rootView;
  }

  public static ConversationAccountPopupwindowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ConversationAccountPopupwindowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.conversation_account_popupwindow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConversationAccountPopupwindowBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws ClassCastException
      // before id is assigned. The break below comes only after id is set to the list's ID, which
      // keeps id definitely assigned on the error path.
      AccountActionBarView filterActionView = (AccountActionBarView) rootView;

      id = R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new ConversationAccountPopupwindowBinding((AccountActionBarView) rootView,
          filterActionView, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
