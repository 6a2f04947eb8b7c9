/*
 * Wraps the inflated conversation_item_view_refactor layout, whose root is a ConstraintLayout, and
 * holds its seventeen child views as final fields so callers need no repeated findViewById
 * lookups. Both inflate methods inflate the layout and pass the root to bind. bind looks up every
 * child by ID, stops at the first one that is missing, and otherwise passes them all to the
 * private constructor. A caller that already holds an inflated root can call bind directly, and
 * the instance then only hands out those same references.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.browse.ConversationContactView;

/**
 * Follows the androidx ViewBinding contract, where getRoot returns the layout's top view.
 * Instances come only from the static factories because the constructor is private.
 */
public final class ConversationItemViewRefactorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView accountTypeImage;

  @NonNull
  public final ImageView check;

  @NonNull
  public final ConversationContactView contactImage;

  @NonNull
  public final FrameLayout flUnreadAvater;

  @NonNull
  public final ImageView ivAttachment;

  @NonNull
  public final ImageView ivChat;

  @NonNull
  public final ImageView ivReplyOrForward;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final LinearLayout lineOne;

  @NonNull
  public final LinearLayout lineThree;

  @NonNull
  public final LinearLayout lineTwo;

  @NonNull
  public final TextView sender;

  @NonNull
  public final TextView snippet;

  @NonNull
  public final TextView subject;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final ImageView unread;

  @NonNull
  public final ImageView unreadavater;

  /**
   * Only stores references. Every argument is expected to be non-null already, which bind checks
   * before calling it.
   */
  private ConversationItemViewRefactorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView accountTypeImage, @NonNull ImageView check,
      @NonNull ConversationContactView contactImage, @NonNull FrameLayout flUnreadAvater,
      @NonNull ImageView ivAttachment, @NonNull ImageView ivChat,
      @NonNull ImageView ivReplyOrForward, @NonNull ImageView ivStar,
      @NonNull LinearLayout lineOne, @NonNull LinearLayout lineThree,
      @NonNull LinearLayout lineTwo, @NonNull TextView sender, @NonNull TextView snippet,
      @NonNull TextView subject, @NonNull TextView tvDate, @NonNull ImageView unread,
      @NonNull ImageView unreadavater) {
    this.rootView = rootView;
    this.accountTypeImage = accountTypeImage;
    this.check = check;
    this.contactImage = contactImage;
    this.flUnreadAvater = flUnreadAvater;
    this.ivAttachment = ivAttachment;
    this.ivChat = ivChat;
    this.ivReplyOrForward = ivReplyOrForward;
    this.ivStar = ivStar;
    this.lineOne = lineOne;
    this.lineThree = lineThree;
    this.lineTwo = lineTwo;
    this.sender = sender;
    this.snippet = snippet;
    this.subject = subject;
    this.tvDate = tvDate;
    this.unread = unread;
    this.unreadavater = unreadavater;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationItemViewRefactorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationItemViewRefactorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToParent set to false lets the inflater build layout
    // params from parent while leaving the view detached. Attaching is then done by hand. parent
    // must be non-null whenever attachToParent is true, because addView is called on it directly.
    View root = inflater.inflate(R.layout.conversation_item_view_refactor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationItemViewRefactorBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up. After a break out of the labeled block it still
    // names the view that was not found.
    int id;
    // Each step sets id first and breaks on null, so the checks run in this fixed order and only
    // the first missing view is reported. For example, if both check and sender were absent, the
    // error names check and sender is never looked up.
    missingId: {
      id = R.id.account_type_image;
      ImageView accountTypeImage = rootView.findViewById(id);
      if (accountTypeImage == null) {
        break missingId;
      }

      id = R.id.check;
      ImageView check = rootView.findViewById(id);
      if (check == null) {
        break missingId;
      }

      id = R.id.contact_image;
      ConversationContactView contactImage = rootView.findViewById(id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.fl_unread_avater;
      FrameLayout flUnreadAvater = rootView.findViewById(id);
      if (flUnreadAvater == null) {
        break missingId;
      }

      id = R.id.ivAttachment;
      ImageView ivAttachment = rootView.findViewById(id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.ivChat;
      ImageView ivChat = rootView.findViewById(id);
      if (ivChat == null) {
        break missingId;
      }

      id = R.id.ivReplyOrForward;
      ImageView ivReplyOrForward = rootView.findViewById(id);
      if (ivReplyOrForward == null) {
        break missingId;
      }

      id = R.id.ivStar;
      ImageView ivStar = rootView.findViewById(id);
      if (ivStar == null) {
        break missingId;
      }

      id = R.id.lineOne;
      LinearLayout lineOne = rootView.findViewById(id);
      if (lineOne == null) {
        break missingId;
      }

      id = R.id.lineThree;
      LinearLayout lineThree = rootView.findViewById(id);
      if (lineThree == null) {
        break missingId;
      }

      id = R.id.lineTwo;
      LinearLayout lineTwo = rootView.findViewById(id);
      if (lineTwo == null) {
        break missingId;
      }

      id = R.id.sender;
      TextView sender = rootView.findViewById(id);
      if (sender == null) {
        break missingId;
      }

      id = R.id.snippet;
      TextView snippet = rootView.findViewById(id);
      if (snippet == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = rootView.findViewById(id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.unread;
      ImageView unread = rootView.findViewById(id);
      if (unread == null) {
        break missingId;
      }

      id = R.id.unreadavater;
      ImageView unreadavater = rootView.findViewById(id);
      if (unreadavater == null) {
        break missingId;
      }

      // The cast assumes the passed view is the layout's ConstraintLayout root. A root of another
      // type fails here with a ClassCastException, not with the missing-view error.
      return new ConversationItemViewRefactorBinding((ConstraintLayout) rootView, accountTypeImage,
          check, contactImage, flUnreadAvater, ivAttachment, ivChat, ivReplyOrForward, ivStar,
          lineOne, lineThree, lineTwo, sender, snippet, subject, tvDate, unread, unreadavater);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message names
    // the absent view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
