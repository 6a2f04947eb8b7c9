package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import miuix.miuixbasewidget.widget.AlphabetIndexer;

/**
 * The tablet's contact list screen (layout contact_choice): the display list (the included
 * contact_list), the choice view, and the side bar, which is the display list's index bar.
 */
public final class ContactChoiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ContactListBinding displayView;

  @NonNull
  public final FrameLayout choiceView;

  @NonNull
  public final AlphabetIndexer sideBar;

  private ContactChoiceBinding(@NonNull FrameLayout rootView,
      @NonNull ContactListBinding displayView, @NonNull FrameLayout choiceView) {
    this.rootView = rootView;
    this.displayView = displayView;
    this.choiceView = choiceView;
    this.sideBar = displayView.alphabetIndexer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactChoiceBinding bind(@NonNull View rootView) {
    ContactListBinding displayView = ContactListBinding.bind(rootView.findViewById(R.id.display_view));
    FrameLayout choiceView = rootView.findViewById(R.id.choice_view);
    return new ContactChoiceBinding((FrameLayout) rootView, displayView, choiceView);
  }
}
