package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/** The tablet's contact details screen (layout contact_details): the list of the contact's conversations. */
public final class ContactDetailsBinding implements ViewBinding {
  @NonNull
  public final RecyclerView listView;

  private ContactDetailsBinding(@NonNull RecyclerView listView) {
    this.listView = listView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return listView;
  }

  @NonNull
  public static ContactDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDetailsBinding bind(@NonNull View rootView) {
    return new ContactDetailsBinding((RecyclerView) rootView);
  }
}
