package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.cascadeanim.HeaderLayout;
import com.velberia.mail.ui.cascadeanim.SearchView;
import com.velberia.mail.ui.cascadeanim.TopToastView;

/**
 * The tablet list's views. Its layout name is the program's own list screen's, so it binds the
 * tablet's list layout, pad_conversation_list.
 */
public final class ConversationListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /** The tablet list's pull-to-refresh header. */
  public final HeaderLayout headerLayout;

  /** The same pull header, as the list's refresh control (its listener, pull switch and completion). */
  public final HeaderLayout refreshLayout;

  /** The tablet list's rows. */
  public final RecyclerView recycler;

  /** The same rows, under the list fragment's name. */
  public final RecyclerView conversationList;

  public final SearchView searchView;

  public final Button composeFab;

  public final TopToastView toastContainer;

  private ConversationListBinding(CoordinatorLayout rootView, HeaderLayout headerLayout,
      RecyclerView recycler, SearchView searchView, Button composeFab, TopToastView toastContainer) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.refreshLayout = headerLayout;
    this.recycler = recycler;
    this.conversationList = recycler;
    this.searchView = searchView;
    this.composeFab = composeFab;
    this.toastContainer = toastContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pad_conversation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationListBinding bind(@NonNull View rootView) {
    return new ConversationListBinding((CoordinatorLayout) rootView,
        rootView.findViewById(R.id.header_layout), rootView.findViewById(R.id.conversation_list),
        rootView.findViewById(R.id.search_view), rootView.findViewById(R.id.compose_fab),
        rootView.findViewById(R.id.toast_container));
  }
}
