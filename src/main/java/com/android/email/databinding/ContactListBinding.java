/*
 * Binds the contact list screen: an alphabet indexer, the contact list view, an empty-state layout
 * with its tip image, and a search container, all under a FrameLayout root. bind checks five child
 * ids in a fixed order and builds the binding only when every one resolves; otherwise it throws,
 * naming the first missing id. flContactList is the root itself rather than a looked-up child, so
 * it and getRoot() are one object.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.multiwindow.contact.ContactListView;

import miuix.miuixbasewidget.widget.AlphabetIndexer;

public final class ContactListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AlphabetIndexer alphabetIndexer;

  @NonNull
  public final ContactListView contactListTv;

  @NonNull
  public final RelativeLayout emptyView;

  @NonNull
  public final FrameLayout flContactList;

  @NonNull
  public final ImageView noContactTipIv;

  @NonNull
  public final FrameLayout searchContainer;

  private ContactListBinding(@NonNull FrameLayout rootView,
      @NonNull AlphabetIndexer alphabetIndexer, @NonNull ContactListView contactListTv,
      @NonNull RelativeLayout emptyView, @NonNull FrameLayout flContactList,
      @NonNull ImageView noContactTipIv, @NonNull FrameLayout searchContainer) {
    this.rootView = rootView;
    this.alphabetIndexer = alphabetIndexer;
    this.contactListTv = contactListTv;
    this.emptyView = emptyView;
    this.flContactList = flContactList;
    this.noContactTipIv = noContactTipIv;
    this.searchContainer = searchContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the list screen comes back detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here because attachToRoot is false. A true attachToParent
    // with a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.contact_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactListBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in id.
    int id;
    missingId: {
      // findViewById checks the root and then every descendant, so the indexer may sit at any
      // depth under the root.
      id = R.id.alphabet_indexer;
      AlphabetIndexer alphabetIndexer = rootView.findViewById(id);
      if (alphabetIndexer == null) {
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

      // The cast sits between lookups. A root that is not a FrameLayout throws ClassCastException
      // once alphabet_indexer, contact_list_tv and empty_view are found, before no_contact_tip_iv
      // is checked.
      FrameLayout flContactList = (FrameLayout) rootView;

      id = R.id.no_contact_tip_iv;
      ImageView noContactTipIv = rootView.findViewById(id);
      if (noContactTipIv == null) {
        break missingId;
      }

      // This is the last lookup. If only search_container is absent, every earlier check has
      // passed and the message names search_container.
      id = R.id.search_container;
      FrameLayout searchContainer = rootView.findViewById(id);
      if (searchContainer == null) {
        break missingId;
      }

      return new ContactListBinding((FrameLayout) rootView, alphabetIndexer, contactListTv,
          emptyView, flContactList, noContactTipIv, searchContainer);
    }
    // id still holds the value assigned just before the failing lookup, and getResourceName turns
    // it into the package-qualified name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
