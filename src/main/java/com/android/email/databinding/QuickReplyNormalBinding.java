/*
 * Holds typed references to the views of the quick_reply_normal layout, whose root is a
 * LinearLayout. Callers can inflate the layout through one of the two inflate methods, or pass an
 * already inflated root to bind; both paths end in bind. bind looks up each child by id and throws
 * a NullPointerException naming the first id it cannot find. Otherwise it returns an instance
 * whose final fields are all set.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.QuickReplyEditText;

/**
 * Each public field is set once by the constructor from a lookup in bind, so a holder returned by
 * bind or inflate has every field non-null.
 */
public final class QuickReplyNormalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomBtnForward;

  @NonNull
  public final TextView bottomBtnReply;

  @NonNull
  public final TextView bottomBtnReplyAll;

  @NonNull
  public final View quickBottomDivider;

  @NonNull
  public final LinearLayout quickReplayNormalOthers;

  /**
   * Refers to the same object as rootView, because bind takes it from the root itself instead of
   * searching by id.
   */
  @NonNull
  public final LinearLayout quickReplyLayout;

  @NonNull
  public final TextView reply;

  @NonNull
  public final LinearLayout replyLinearLayout;

  @NonNull
  public final QuickReplyEditText replyMessage;

  private QuickReplyNormalBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bottomBtnForward, @NonNull TextView bottomBtnReply,
      @NonNull TextView bottomBtnReplyAll, @NonNull View quickBottomDivider,
      @NonNull LinearLayout quickReplayNormalOthers, @NonNull LinearLayout quickReplyLayout,
      @NonNull TextView reply, @NonNull LinearLayout replyLinearLayout,
      @NonNull QuickReplyEditText replyMessage) {
    this.rootView = rootView;
    this.bottomBtnForward = bottomBtnForward;
    this.bottomBtnReply = bottomBtnReply;
    this.bottomBtnReplyAll = bottomBtnReplyAll;
    this.quickBottomDivider = quickBottomDivider;
    this.quickReplayNormalOthers = quickReplayNormalOthers;
    this.quickReplyLayout = quickReplyLayout;
    this.reply = reply;
    this.replyLinearLayout = replyLinearLayout;
    this.replyMessage = replyMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickReplyNormalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and stays detached;
    // the caller must add it to a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickReplyNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with attach set to false lets the inflater build layout params
    // suited to that parent, while the adding happens in the next step. This way the returned root
    // is the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.quick_reply_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickReplyNormalBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.bottom_btn_forward;
      // findViewById searches the root and its descendants; the cast throws ClassCastException if
      // the view with this id is of another type.
      TextView bottomBtnForward = (TextView) rootView.findViewById(id);
      if (bottomBtnForward == null) {
        break missingId;
      }

      id = R.id.bottom_btn_reply;
      TextView bottomBtnReply = (TextView) rootView.findViewById(id);
      if (bottomBtnReply == null) {
        break missingId;
      }

      id = R.id.bottom_btn_reply_all;
      TextView bottomBtnReplyAll = (TextView) rootView.findViewById(id);
      if (bottomBtnReplyAll == null) {
        break missingId;
      }

      id = R.id.quick_bottom_divider;
      View quickBottomDivider = rootView.findViewById(id);
      if (quickBottomDivider == null) {
        break missingId;
      }

      id = R.id.quick_replay_normal_others;
      LinearLayout quickReplayNormalOthers = (LinearLayout) rootView.findViewById(id);
      if (quickReplayNormalOthers == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so this step cannot break out; a root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout quickReplyLayout = (LinearLayout) rootView;

      id = R.id.reply;
      TextView reply = (TextView) rootView.findViewById(id);
      if (reply == null) {
        break missingId;
      }

      id = R.id.reply_linearLayout;
      LinearLayout replyLinearLayout = (LinearLayout) rootView.findViewById(id);
      if (replyLinearLayout == null) {
        break missingId;
      }

      id = R.id.reply_message;
      QuickReplyEditText replyMessage = (QuickReplyEditText) rootView.findViewById(id);
      if (replyMessage == null) {
        break missingId;
      }

      return new QuickReplyNormalBinding((LinearLayout) rootView, bottomBtnForward, bottomBtnReply,
          bottomBtnReplyAll, quickBottomDivider, quickReplayNormalOthers, quickReplyLayout, reply,
          replyLinearLayout, replyMessage);
    }
    // Reached only through a break, when id holds the resource id of the first view not found.
    // That id is turned into its full resource name in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
