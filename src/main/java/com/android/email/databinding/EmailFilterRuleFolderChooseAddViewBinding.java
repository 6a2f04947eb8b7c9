/*
 * Wraps a layout whose LinearLayout root is itself the llCreateLocalFolder view, so the binding
 * needs no child lookups. bind checks only for a null root and exposes the same view twice, as the
 * root and as llCreateLocalFolder.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class EmailFilterRuleFolderChooseAddViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llCreateLocalFolder;

  private EmailFilterRuleFolderChooseAddViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llCreateLocalFolder) {
    this.rootView = rootView;
    this.llCreateLocalFolder = llCreateLocalFolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailFilterRuleFolderChooseAddViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailFilterRuleFolderChooseAddViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.email_filter_rule_folder_choose_add_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailFilterRuleFolderChooseAddViewBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null argument at run time. Casting null does not throw, so
    // without this check the casts below would accept null and produce a binding whose fields are
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search is made here: the field aliases the root, so getRoot() and llCreateLocalFolder
    // return one object.
    LinearLayout llCreateLocalFolder = (LinearLayout) rootView;

    return new EmailFilterRuleFolderChooseAddViewBinding((LinearLayout) rootView,
        llCreateLocalFolder);
  }
}
