/*
 * Wraps the compose dialog list item layout, whose whole content is a single TextView root with no
 * child lookups. inflate loads it detached, adds it to the parent on request, and bind casts the
 * root into the binding.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ComposeDialogListItemBinding implements ViewBinding {
  /**
   * The root is the only view this binding exposes; there are no public fields.
   */
  @NonNull
  private final TextView rootView;

  private ComposeDialogListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeDialogListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeDialogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.compose_dialog_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeDialogListItemBinding bind(@NonNull View rootView) {
    // The null check comes first, so a null root fails with the message rootView instead of
    // failing inside the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView makes this cast throw ClassCastException.
    return new ComposeDialogListItemBinding((TextView) rootView);
  }
}
