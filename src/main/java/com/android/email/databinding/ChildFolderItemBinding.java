/*
 * Binds the child folder item layout, whose root is a FolderItemView, to six typed children: a
 * color block image, a folder icon image, and description, name, unread and unseen texts. inflate
 * builds the layout without attaching it, adds it to a parent only on request, and returns the
 * result of bind. bind looks up the six children in a fixed order and builds the binding only when
 * every one is present.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.android.email.ui.FolderItemView;

public final class ChildFolderItemBinding implements ViewBinding {
  private final FolderItemView rootView;

  public final ImageView colorBlock;

  public final TextView description;

  public final ImageView folderIcon;

  public final TextView name;

  public final TextView unread;

  public final TextView unseen;

  private ChildFolderItemBinding(FolderItemView rootView, ImageView colorBlock,
      TextView description, ImageView folderIcon, TextView name, TextView unread, TextView unseen) {
    this.rootView = rootView;
    this.colorBlock = colorBlock;
    this.description = description;
    this.folderIcon = folderIcon;
    this.name = name;
    this.unread = unread;
    this.unseen = unseen;
  }

  @Override
  public FolderItemView getRoot() {
    return rootView;
  }

  public static ChildFolderItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Parent can be null only while attachToParent is false, since the attach step calls addView on
   * it directly. A non-null parent passed to inflate still lets the root's layout parameters be
   * resolved against it.
   */
  public static ChildFolderItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.child_folder_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChildFolderItemBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming exactly the
    // missing child. For example, if name and unread are both absent, the error reports name
    // because it is checked first.
    missingId: {
      id = R.id.color_block;
      ImageView colorBlock = rootView.findViewById(id);
      if (colorBlock == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.folder_icon;
      ImageView folderIcon = rootView.findViewById(id);
      if (folderIcon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.unread;
      TextView unread = rootView.findViewById(id);
      if (unread == null) {
        break missingId;
      }

      id = R.id.unseen;
      TextView unseen = rootView.findViewById(id);
      if (unseen == null) {
        break missingId;
      }

      return new ChildFolderItemBinding((FolderItemView) rootView, colorBlock, description,
          folderIcon, name, unread, unseen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
