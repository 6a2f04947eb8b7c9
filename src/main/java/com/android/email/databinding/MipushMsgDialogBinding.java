/*
 * Binds the mipush_msg_dialog layout, a LinearLayout root with a title area, a message text, two
 * buttons in a panel and two views typed only as View. inflate creates the hierarchy and hands it
 * to bind, which resolves eight children by id in a fixed order. It then either builds the binding
 * or throws with the first id it could not find. getRoot and the root field return the same
 * LinearLayout.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class MipushMsgDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View centerLine;

  @NonNull
  public final Button dialogButtonCancel;

  @NonNull
  public final Button dialogButtonOk;

  @NonNull
  public final LinearLayout dialogButtonPanel;

  @NonNull
  public final View dialogContainerDivider;

  @NonNull
  public final TextView legacyTitle;

  @NonNull
  public final TextView mentionMessage;

  /**
   * root holds the same object as rootView. It is the layout's top view, not a child found by id.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final RelativeLayout titleLayout;

  private MipushMsgDialogBinding(@NonNull LinearLayout rootView, @NonNull View centerLine,
      @NonNull Button dialogButtonCancel, @NonNull Button dialogButtonOk,
      @NonNull LinearLayout dialogButtonPanel, @NonNull View dialogContainerDivider,
      @NonNull TextView legacyTitle, @NonNull TextView mentionMessage, @NonNull LinearLayout root,
      @NonNull RelativeLayout titleLayout) {
    this.rootView = rootView;
    this.centerLine = centerLine;
    this.dialogButtonCancel = dialogButtonCancel;
    this.dialogButtonOk = dialogButtonOk;
    this.dialogButtonPanel = dialogButtonPanel;
    this.dialogContainerDivider = dialogContainerDivider;
    this.legacyTitle = legacyTitle;
    this.mentionMessage = mentionMessage;
    this.root = root;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MipushMsgDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MipushMsgDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and parent only supplies layout params. Attaching is done
    // manually below, so attachToParent true with a null parent throws a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.mipush_msg_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MipushMsgDialogBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // Each break skips all later lookups, so when several ids are missing only the first in this
      // order is reported. For example, a layout lacking both dialog_button_ok and title_layout
      // reports dialog_button_ok.
      id = R.id.center_line;
      View centerLine = rootView.findViewById(id);
      if (centerLine == null) {
        break missingId;
      }

      id = R.id.dialog_button_cancel;
      Button dialogButtonCancel = rootView.findViewById(id);
      if (dialogButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialog_button_ok;
      Button dialogButtonOk = rootView.findViewById(id);
      if (dialogButtonOk == null) {
        break missingId;
      }

      id = R.id.dialog_button_panel;
      LinearLayout dialogButtonPanel = rootView.findViewById(id);
      if (dialogButtonPanel == null) {
        break missingId;
      }

      id = R.id.dialog_container_divider;
      View dialogContainerDivider = rootView.findViewById(id);
      if (dialogContainerDivider == null) {
        break missingId;
      }

      id = R.id.legacy_title;
      TextView legacyTitle = rootView.findViewById(id);
      if (legacyTitle == null) {
        break missingId;
      }

      id = R.id.mention_message;
      TextView mentionMessage = rootView.findViewById(id);
      if (mentionMessage == null) {
        break missingId;
      }

      // This cast sits between two lookups, so a root that is not a LinearLayout throws
      // ClassCastException here even when title_layout is also missing.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.title_layout;
      RelativeLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      return new MipushMsgDialogBinding((LinearLayout) rootView, centerLine, dialogButtonCancel,
          dialogButtonOk, dialogButtonPanel, dialogContainerDivider, legacyTitle, mentionMessage,
          root, titleLayout);
    }
    // getResourceName turns the numeric id that failed into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
