/*
 * Holds typed references to the folder_list_contact layout: an icon and two text views under a
 * RelativeLayout root. The inflate overloads inflate detached, optionally attach to the parent,
 * and delegate to bind, which resolves the three children by id in field order and fails on the
 * first one absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FolderListContactBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView folderIcon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView unread;

  private FolderListContactBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView folderIcon, @NonNull TextView name, @NonNull TextView unread) {
    this.rootView = rootView;
    this.folderIcon = folderIcon;
    this.name = name;
    this.unread = unread;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderListContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderListContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets its layout params apply to the new root while the
    // root, not the parent, is returned; attachToParent true with a null parent throws from
    // addView.
    View root = inflater.inflate(R.layout.folder_list_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderListContactBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.folder_icon;
      ImageView folderIcon = (ImageView) rootView.findViewById(id);
      if (folderIcon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.unread;
      TextView unread = (TextView) rootView.findViewById(id);
      if (unread == null) {
        break missingId;
      }

      // Only reached after all three lookups return non-null; a root that is not a RelativeLayout
      // throws ClassCastException here even though its children were found.
      return new FolderListContactBinding((RelativeLayout) rootView, folderIcon, name, unread);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
