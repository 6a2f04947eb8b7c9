/*
 * Wraps the set_att_save_path_layout view tree: inflate builds the tree and hands it to bind,
 * which looks up each required child by id and stores it in a public final field, so callers reach
 * the views without their own findViewById calls. The root must be a RelativeLayout, and it is
 * stored twice, as rootView and as pathRoot. Any absent child stops bind with a
 * NullPointerException naming that id, so a returned binding never holds a null field.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.TextAndImageView;

public final class SetAttSavePathLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView filePathSelectListview;

  @NonNull
  public final LinearLayout filePathSelectOtherTab;

  @NonNull
  public final TextAndImageView filePathSelectRoot;

  @NonNull
  public final HorizontalScrollView filePathSelectScrollview;

  @NonNull
  public final RelativeLayout filePathSelectTab;

  @NonNull
  public final RelativeLayout pathRoot;

  private SetAttSavePathLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView filePathSelectListview, @NonNull LinearLayout filePathSelectOtherTab,
      @NonNull TextAndImageView filePathSelectRoot,
      @NonNull HorizontalScrollView filePathSelectScrollview,
      @NonNull RelativeLayout filePathSelectTab, @NonNull RelativeLayout pathRoot) {
    this.rootView = rootView;
    this.filePathSelectListview = filePathSelectListview;
    this.filePathSelectOtherTab = filePathSelectOtherTab;
    this.filePathSelectRoot = filePathSelectRoot;
    this.filePathSelectScrollview = filePathSelectScrollview;
    this.filePathSelectTab = filePathSelectTab;
    this.pathRoot = pathRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetAttSavePathLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetAttSavePathLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params can be built from it; attaching is
    // always done separately below. That step needs a non-null parent whenever attachToParent is
    // true, or addView throws.
    View root = inflater.inflate(R.layout.set_att_save_path_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetAttSavePathLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that was not found,
    // so the code after the block can name that id in the error.
    missingId: {
      id = R.id.file_path_select_listview;
      ListView filePathSelectListview = rootView.findViewById(id);
      if (filePathSelectListview == null) {
        break missingId;
      }

      id = R.id.file_path_select_other_tab;
      LinearLayout filePathSelectOtherTab = rootView.findViewById(id);
      if (filePathSelectOtherTab == null) {
        break missingId;
      }

      id = R.id.file_path_select_root;
      TextAndImageView filePathSelectRoot = rootView.findViewById(id);
      if (filePathSelectRoot == null) {
        break missingId;
      }

      id = R.id.file_path_select_scrollview;
      HorizontalScrollView filePathSelectScrollview = rootView.findViewById(id);
      if (filePathSelectScrollview == null) {
        break missingId;
      }

      id = R.id.file_path_select_tab;
      RelativeLayout filePathSelectTab = rootView.findViewById(id);
      if (filePathSelectTab == null) {
        break missingId;
      }

      // pathRoot is the root itself, not a child, so it needs no lookup; the cast throws
      // ClassCastException if the inflated root is not a RelativeLayout.
      RelativeLayout pathRoot = (RelativeLayout) rootView;

      return new SetAttSavePathLayoutBinding((RelativeLayout) rootView, filePathSelectListview,
          filePathSelectOtherTab, filePathSelectRoot, filePathSelectScrollview, filePathSelectTab,
          pathRoot);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
