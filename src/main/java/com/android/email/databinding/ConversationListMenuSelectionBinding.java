/*
 * Binds the conversation_list_menu_selection layout. Its root is a ConversationListBottomMenuView
 * containing a LinearLayout panel with six CanSetAlphaLinearLayout buttons and an ImageView. bind
 * finds each child by ID in a fixed order, throws on the first that is missing, and otherwise
 * builds the binding. Besides this class's own inflate methods, ConversationListForContactBinding
 * calls bind on a view it has already found, so the checks here also guard that enclosing layout.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.maillist.view.ConversationListBottomMenuView;
import com.velberia.mail.ui.CanSetAlphaLinearLayout;

public final class ConversationListMenuSelectionBinding implements ViewBinding {
  @NonNull
  private final ConversationListBottomMenuView rootView;

  @NonNull
  public final CanSetAlphaLinearLayout bottomBtnCancelStart;

  @NonNull
  public final CanSetAlphaLinearLayout bottomBtnDelete;

  @NonNull
  public final CanSetAlphaLinearLayout bottomBtnMoveto;

  @NonNull
  public final ImageView bottomBtnMovetoImage;

  @NonNull
  public final CanSetAlphaLinearLayout bottomBtnRead;

  @NonNull
  public final CanSetAlphaLinearLayout bottomBtnStart;

  @NonNull
  public final CanSetAlphaLinearLayout bottomBtnUnread;

  @NonNull
  public final LinearLayout clBtnPanel;

  /**
   * Not looked up by ID. bind sets it to the root view itself, so this field and getRoot return
   * the same ConversationListBottomMenuView.
   */
  @NonNull
  public final ConversationListBottomMenuView newClBtnPanel;

  private ConversationListMenuSelectionBinding(@NonNull ConversationListBottomMenuView rootView,
      @NonNull CanSetAlphaLinearLayout bottomBtnCancelStart,
      @NonNull CanSetAlphaLinearLayout bottomBtnDelete,
      @NonNull CanSetAlphaLinearLayout bottomBtnMoveto, @NonNull ImageView bottomBtnMovetoImage,
      @NonNull CanSetAlphaLinearLayout bottomBtnRead,
      @NonNull CanSetAlphaLinearLayout bottomBtnStart,
      @NonNull CanSetAlphaLinearLayout bottomBtnUnread, @NonNull LinearLayout clBtnPanel,
      @NonNull ConversationListBottomMenuView newClBtnPanel) {
    this.rootView = rootView;
    this.bottomBtnCancelStart = bottomBtnCancelStart;
    this.bottomBtnDelete = bottomBtnDelete;
    this.bottomBtnMoveto = bottomBtnMoveto;
    this.bottomBtnMovetoImage = bottomBtnMovetoImage;
    this.bottomBtnRead = bottomBtnRead;
    this.bottomBtnStart = bottomBtnStart;
    this.bottomBtnUnread = bottomBtnUnread;
    this.clBtnPanel = clBtnPanel;
    this.newClBtnPanel = newClBtnPanel;
  }

  @Override
  @NonNull
  public ConversationListBottomMenuView getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationListMenuSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationListMenuSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params. Attaching happens below and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.conversation_list_menu_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationListMenuSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and break at the first null, which leaves id set to that view's
    // ID for the message below.
    missingId: {
      id = R.id.bottom_btn_cancel_start;
      CanSetAlphaLinearLayout bottomBtnCancelStart = rootView.findViewById(id);
      if (bottomBtnCancelStart == null) {
        break missingId;
      }

      id = R.id.bottom_btn_delete;
      CanSetAlphaLinearLayout bottomBtnDelete = rootView.findViewById(id);
      if (bottomBtnDelete == null) {
        break missingId;
      }

      id = R.id.bottom_btn_moveto;
      CanSetAlphaLinearLayout bottomBtnMoveto = rootView.findViewById(id);
      if (bottomBtnMoveto == null) {
        break missingId;
      }

      id = R.id.bottom_btn_moveto_image;
      ImageView bottomBtnMovetoImage = rootView.findViewById(id);
      if (bottomBtnMovetoImage == null) {
        break missingId;
      }

      id = R.id.bottom_btn_read;
      CanSetAlphaLinearLayout bottomBtnRead = rootView.findViewById(id);
      if (bottomBtnRead == null) {
        break missingId;
      }

      id = R.id.bottom_btn_start;
      CanSetAlphaLinearLayout bottomBtnStart = rootView.findViewById(id);
      if (bottomBtnStart == null) {
        break missingId;
      }

      id = R.id.bottom_btn_unread;
      CanSetAlphaLinearLayout bottomBtnUnread = rootView.findViewById(id);
      if (bottomBtnUnread == null) {
        break missingId;
      }

      id = R.id.cl_btn_panel;
      LinearLayout clBtnPanel = rootView.findViewById(id);
      if (clBtnPanel == null) {
        break missingId;
      }

      // This cast runs only after all eight child checks pass. A root that is not a
      // ConversationListBottomMenuView then fails with a ClassCastException, not the missing-view
      // error. When called from ConversationListForContactBinding, the view under
      // conversation_list_bottommenu must therefore be of this type.
      ConversationListBottomMenuView newClBtnPanel = (ConversationListBottomMenuView) rootView;

      return new ConversationListMenuSelectionBinding((ConversationListBottomMenuView) rootView,
          bottomBtnCancelStart, bottomBtnDelete, bottomBtnMoveto, bottomBtnMovetoImage,
          bottomBtnRead, bottomBtnStart, bottomBtnUnread, clBtnPanel, newClBtnPanel);
    }
    // Resolves the failed ID to its resource name so the exception states which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
