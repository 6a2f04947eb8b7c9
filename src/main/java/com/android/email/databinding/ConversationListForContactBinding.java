/*
 * Binds the conversation_list_for_contact layout: a CoordinatorLayout root holding a
 * ConversationRecyclerView and a bottom menu. bind finds the menu container and hands it to
 * ConversationListMenuSelectionBinding.bind, so the menu is exposed as its own binding object
 * rather than as a raw view. It then looks up the recycler and builds the binding, or throws
 * naming the first view that is missing.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.recycler.ConversationRecyclerView;

public final class ConversationListForContactBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConversationListMenuSelectionBinding conversationListBottommenu;

  @NonNull
  public final ConversationRecyclerView recycler;

  private ConversationListForContactBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConversationListMenuSelectionBinding conversationListBottommenu,
      @NonNull ConversationRecyclerView recycler) {
    this.rootView = rootView;
    this.conversationListBottommenu = conversationListBottommenu;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationListForContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationListForContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to get layout params. Attaching happens below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.conversation_list_for_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationListForContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.conversation_list_bottommenu;
      View conversationListBottommenu = rootView.findViewById(id);
      if (conversationListBottommenu == null) {
        break missingId;
      }
      // The nested bind casts this view to ConversationListBottomMenuView and checks that view's
      // own children. A button missing inside the menu therefore throws from there, naming that
      // child, before the recycler is ever checked.
      ConversationListMenuSelectionBinding binding_conversationListBottommenu = ConversationListMenuSelectionBinding.bind(conversationListBottommenu);

      id = R.id.recycler;
      ConversationRecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      // The cast assumes the root is a CoordinatorLayout. Any other root throws a
      // ClassCastException here.
      return new ConversationListForContactBinding((CoordinatorLayout) rootView,
          binding_conversationListBottommenu, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
