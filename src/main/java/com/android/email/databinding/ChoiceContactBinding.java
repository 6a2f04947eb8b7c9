/*
 * Binds the choice contact layout: a FrameLayout root holding an alphabet bar, an alphabet toast
 * text, a contact list view, an empty view, a no-contact tip image and a search container. inflate
 * creates the layout detached, optionally adds it to a parent, and delegates to bind, which finds
 * all six children by ID in a fixed order. The binding is created only after every lookup
 * succeeds, so callers never receive a partly filled instance.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.compose.AlphabetBar;
import com.norvavio.multiwindow.contact.ContactListView;

public final class ChoiceContactBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final AlphabetBar alphabetBar;

  public final TextView alphabetToast;

  public final ContactListView contactListTv;

  public final RelativeLayout emptyView;

  public final ImageView noContactTipIv;

  public final FrameLayout searchContainer;

  private ChoiceContactBinding(FrameLayout rootView, AlphabetBar alphabetBar,
      TextView alphabetToast, ContactListView contactListTv, RelativeLayout emptyView,
      ImageView noContactTipIv, FrameLayout searchContainer) {
    this.rootView = rootView;
    this.alphabetBar = alphabetBar;
    this.alphabetToast = alphabetToast;
    this.contactListTv = contactListTv;
    this.emptyView = emptyView;
    this.noContactTipIv = noContactTipIv;
    this.searchContainer = searchContainer;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ChoiceContactBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Setting attachToParent with a null parent fails at addView. With a non-null parent and
   * attachToParent false, the parent is used only during inflation and the root is left for the
   * caller to add.
   */
  public static ChoiceContactBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.choice_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first missing child ends the block, checked in the order alphabet bar, toast, list, empty
   * view, tip image, search container. id then holds that child's ID, and the code after the block
   * throws with its resource name.
   */
  public static ChoiceContactBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.alphabet_bar;
      AlphabetBar alphabetBar = rootView.findViewById(id);
      if (alphabetBar == null) {
        break missingId;
      }

      id = R.id.alphabet_toast;
      TextView alphabetToast = rootView.findViewById(id);
      if (alphabetToast == null) {
        break missingId;
      }

      id = R.id.contact_list_tv;
      ContactListView contactListTv = rootView.findViewById(id);
      if (contactListTv == null) {
        break missingId;
      }

      id = R.id.empty_view;
      RelativeLayout emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.no_contact_tip_iv;
      ImageView noContactTipIv = rootView.findViewById(id);
      if (noContactTipIv == null) {
        break missingId;
      }

      id = R.id.search_container;
      FrameLayout searchContainer = rootView.findViewById(id);
      if (searchContainer == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout; a root of a different type throws
      // ClassCastException at this cast.
      return new ChoiceContactBinding((FrameLayout) rootView, alphabetBar, alphabetToast,
          contactListTv, emptyView, noContactTipIv, searchContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
