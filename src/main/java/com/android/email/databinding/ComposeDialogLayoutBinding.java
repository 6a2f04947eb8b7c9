/*
 * Wraps the compose dialog layout in typed fields for its title, message, divider, list and the OK
 * and Cancel button panel. inflate loads the layout detached, optionally adds it to the parent,
 * and passes the root to bind. bind resolves eight descendants by id in a fixed order and throws a
 * NullPointerException naming the first one missing. Callers get either a binding whose fields are
 * all set or an exception, never a partial binding.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ComposeDialogLayoutBinding implements ViewBinding {
  /**
   * The top element must be a LinearLayout; bind casts it without a check.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is typed as plain View, so the layout may use any view class for center_line and
   * the lookup still succeeds.
   */
  @NonNull
  public final View centerLine;

  @NonNull
  public final Button dialogButtonCancel;

  @NonNull
  public final Button dialogButtonOk;

  @NonNull
  public final LinearLayout dialogButtonPanel;

  @NonNull
  public final ListView dialogList;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final View dialogMessageDivider;

  @NonNull
  public final TextView legacyTitle;

  private ComposeDialogLayoutBinding(@NonNull LinearLayout rootView, @NonNull View centerLine,
      @NonNull Button dialogButtonCancel, @NonNull Button dialogButtonOk,
      @NonNull LinearLayout dialogButtonPanel, @NonNull ListView dialogList,
      @NonNull TextView dialogMessage, @NonNull View dialogMessageDivider,
      @NonNull TextView legacyTitle) {
    this.rootView = rootView;
    this.centerLine = centerLine;
    this.dialogButtonCancel = dialogButtonCancel;
    this.dialogButtonOk = dialogButtonOk;
    this.dialogButtonPanel = dialogButtonPanel;
    this.dialogList = dialogList;
    this.dialogMessage = dialogMessage;
    this.dialogMessageDivider = dialogMessageDivider;
    this.legacyTitle = legacyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params are built for it. The explicit addView that
    // follows needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.compose_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeDialogLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Eight lookups run in field order, from center_line to legacy_title. For example, if only
    // dialog_list is absent, the first four lookups succeed, id becomes R.id.dialog_list, the
    // lookup returns null, and the block is left before dialog_message is searched.
    missingId: {
      id = R.id.center_line;
      View centerLine = rootView.findViewById(R.id.center_line);
      if (centerLine == null) {
        break missingId;
      }

      id = R.id.dialog_button_cancel;
      Button dialogButtonCancel = rootView.findViewById(R.id.dialog_button_cancel);
      if (dialogButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialog_button_ok;
      Button dialogButtonOk = rootView.findViewById(R.id.dialog_button_ok);
      if (dialogButtonOk == null) {
        break missingId;
      }

      id = R.id.dialog_button_panel;
      LinearLayout dialogButtonPanel = rootView.findViewById(R.id.dialog_button_panel);
      if (dialogButtonPanel == null) {
        break missingId;
      }

      id = R.id.dialog_list;
      // This must resolve to a ListView or a subclass of it; a view of another class with this id
      // fails the assignment with ClassCastException rather than being reported as missing.
      ListView dialogList = rootView.findViewById(R.id.dialog_list);
      if (dialogList == null) {
        break missingId;
      }

      id = R.id.dialog_message;
      TextView dialogMessage = rootView.findViewById(R.id.dialog_message);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_message_divider;
      View dialogMessageDivider = rootView.findViewById(R.id.dialog_message_divider);
      if (dialogMessageDivider == null) {
        break missingId;
      }

      id = R.id.legacy_title;
      TextView legacyTitle = rootView.findViewById(R.id.legacy_title);
      if (legacyTitle == null) {
        break missingId;
      }

      return new ComposeDialogLayoutBinding((LinearLayout) rootView, centerLine, dialogButtonCancel,
          dialogButtonOk, dialogButtonPanel, dialogList, dialogMessage, dialogMessageDivider,
          legacyTitle);
    }
    // getResourceName turns the last id assigned into its resource name for the message. The
    // success path returns inside the block, so this code runs only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
