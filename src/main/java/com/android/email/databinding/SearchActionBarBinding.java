/*
 * Binds the search_action_bar layout: a RelativeLayout root with an image, an edit field and a
 * text view. bind looks up the three children by id in that order. It either returns a holder with
 * every field set or throws a NullPointerException naming the first id it could not find.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class SearchActionBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final EditText edit;

  @NonNull
  public final TextView tvCancel;

  private SearchActionBarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deleteButton, @NonNull EditText edit, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.edit = edit;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is neither attached nor given layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater create layout params for it,
    // while addView below does the attaching.
    View root = inflater.inflate(R.layout.search_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchActionBarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.delete_button;
      ImageView deleteButton = (ImageView) rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.edit;
      // The cast requires the view with id edit to be an EditText; any other type throws
      // ClassCastException.
      EditText edit = (EditText) rootView.findViewById(id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = (TextView) rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      return new SearchActionBarBinding((RelativeLayout) rootView, deleteButton, edit, tvCancel);
    }
    // Reached only after a break, when id names the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
