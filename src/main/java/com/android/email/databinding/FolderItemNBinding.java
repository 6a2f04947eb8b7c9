/*
 * Holds typed references to the views of the folder_item_n layout so callers reach them without
 * repeated lookups. Both inflate overloads inflate the layout unattached, optionally add it to the
 * given parent, then pass the root to bind, which resolves five child views by id and builds the
 * holder. The root itself must be a FolderItemView, because bind casts it to that type before
 * construction.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.android.email.ui.FolderItemView;

public final class FolderItemNBinding implements ViewBinding {
  @NonNull
  private final FolderItemView rootView;

  @NonNull
  public final ImageView expendArrow;

  @NonNull
  public final ImageView folderIcon;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout rightPanel;

  @NonNull
  public final TextView unread;

  /**
   * Private so every instance comes from bind, which has checked that each argument was found and
   * is non-null.
   */
  private FolderItemNBinding(@NonNull FolderItemView rootView, @NonNull ImageView expendArrow,
      @NonNull ImageView folderIcon, @NonNull TextView name, @NonNull LinearLayout rightPanel,
      @NonNull TextView unread) {
    this.rootView = rootView;
    this.expendArrow = expendArrow;
    this.folderIcon = folderIcon;
    this.name = name;
    this.rightPanel = rightPanel;
    this.unread = unread;
  }

  @Override
  @NonNull
  public FolderItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderItemNBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderItemNBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the inflater return the layout root instead of the
    // parent, while the parent still supplies layout params; attaching is done by hand below, and
    // parent must be non-null when attachToParent is true or addView throws.
    View root = inflater.inflate(R.layout.folder_item_n, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderItemNBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.expend_arrow;
      ImageView expendArrow = (ImageView) rootView.findViewById(id);
      if (expendArrow == null) {
        break missingId;
      }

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

      id = R.id.right_panel;
      LinearLayout rightPanel = (LinearLayout) rootView.findViewById(id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.unread;
      TextView unread = (TextView) rootView.findViewById(id);
      if (unread == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; a view found under the right id but of another
      // class fails its cast with ClassCastException, not with the missing-view error.
      return new FolderItemNBinding((FolderItemView) rootView, expendArrow, folderIcon, name,
          rightPanel, unread);
    }
    // id still holds the identifier whose lookup returned null, since each step assigns it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
