/*
 * Binds the settings_dialog_layout view tree, whose root must be a LinearLayout: inflate builds
 * the tree and passes it to bind, which finds the seven required children by id and keeps them in
 * public final fields. bind checks them in field order and stops at the first absent one, throwing
 * a NullPointerException that names its id, so a returned binding never holds a null view.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class SettingsDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any widget carrying this id satisfies the lookup.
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
  public final EditText edit;

  @NonNull
  public final TextView legacyTitle;

  @NonNull
  public final TextView mentionMessage;

  private SettingsDialogLayoutBinding(@NonNull LinearLayout rootView, @NonNull View centerLine,
      @NonNull Button dialogButtonCancel, @NonNull Button dialogButtonOk,
      @NonNull LinearLayout dialogButtonPanel, @NonNull EditText edit,
      @NonNull TextView legacyTitle, @NonNull TextView mentionMessage) {
    this.rootView = rootView;
    this.centerLine = centerLine;
    this.dialogButtonCancel = dialogButtonCancel;
    this.dialogButtonOk = dialogButtonOk;
    this.dialogButtonPanel = dialogButtonPanel;
    this.edit = edit;
    this.legacyTitle = legacyTitle;
    this.mentionMessage = mentionMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below; when attachToParent is true, a null parent
    // makes that call throw.
    View root = inflater.inflate(R.layout.settings_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsDialogLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A null lookup breaks out with id set to the id just tried, which the code after this block
    // reports.
    missingId: {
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

      id = R.id.edit;
      EditText edit = rootView.findViewById(id);
      if (edit == null) {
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

      // The root cast fails with ClassCastException when the root is not a LinearLayout, even
      // after all seven children were found.
      return new SettingsDialogLayoutBinding((LinearLayout) rootView, centerLine, dialogButtonCancel,
          dialogButtonOk, dialogButtonPanel, edit, legacyTitle, mentionMessage);
    }
    // Reached only by a break above, with id holding the lookup that returned null. For example, a
    // tree that has the four views before edit but lacks edit, legacyTitle and mentionMessage
    // reports edit, since checking stops there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
