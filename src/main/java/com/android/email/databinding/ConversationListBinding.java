package com.android.email.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.velberia.mail.ui.cascadeanim.HeaderLayout;

public final class ConversationListBinding implements ViewBinding {
  /** The tablet list's pull-to-refresh header (nothing binds it: the layout name is the program's own list's). */
  public final HeaderLayout headerLayout;

  /** The tablet list's rows. */
  public final RecyclerView recycler;

  private ConversationListBinding(HeaderLayout headerLayout, RecyclerView recycler) {
    this.headerLayout = headerLayout;
    this.recycler = recycler;
  }

  @Override
  public View getRoot() {
    // getRoot always throws UnsupportedOperationException; this binding never supplies a view.
    throw new UnsupportedOperationException("Stub!");
  }
}
