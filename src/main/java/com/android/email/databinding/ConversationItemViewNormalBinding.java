/*
 * Binds the views of the conversation_item_view_normal layout, whose root is a RelativeLayout, to
 * nineteen typed final fields. Both inflate methods inflate that layout without attaching it, add
 * it to the parent afterward only on request, and pass the layout root to bind. bind searches the
 * nineteen ids in declaration order and either builds the binding or throws NullPointerException
 * naming the first id it did not find.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * The constructor is private, so every instance comes from bind with all nineteen views present.
 */
public final class ConversationItemViewNormalBinding implements ViewBinding {
  /**
   * bind casts the received view to RelativeLayout only after every id is found. A root of another
   * type therefore fails with ClassCastException, not with the missing-id message.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView accountTypeImage;

  @NonNull
  public final ImageView check;

  /**
   * Typed only as View, so bind accepts any view carrying this id, and callers must cast it
   * themselves if they need a subtype.
   */
  @NonNull
  public final View colorBlock;

  /**
   * Also typed as View, with the same consequence as colorBlock.
   */
  @NonNull
  public final View contactImage;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView conversationChat;

  @NonNull
  public final TextView date;

  /**
   * Plain View, so any view type with this id satisfies bind.
   */
  @NonNull
  public final View divide;

  @NonNull
  public final RelativeLayout iconContainer;

  @NonNull
  public final ImageView notifyAd;

  @NonNull
  public final ImageView notifyCircular;

  @NonNull
  public final ImageView paperclip;

  @NonNull
  public final ImageView replyMark;

  @NonNull
  public final TextView senders;

  @NonNull
  public final ImageView sendersUnreadMark;

  @NonNull
  public final TextView snippet;

  @NonNull
  public final ImageView start;

  @NonNull
  public final TextView subject;

  @NonNull
  public final ImageView unreadMark;

  /**
   * Performs no checks and only stores the references, so the non-null guarantee comes from bind.
   */
  private ConversationItemViewNormalBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView accountTypeImage, @NonNull ImageView check, @NonNull View colorBlock,
      @NonNull View contactImage, @NonNull LinearLayout content,
      @NonNull ImageView conversationChat, @NonNull TextView date, @NonNull View divide,
      @NonNull RelativeLayout iconContainer, @NonNull ImageView notifyAd,
      @NonNull ImageView notifyCircular, @NonNull ImageView paperclip,
      @NonNull ImageView replyMark, @NonNull TextView senders,
      @NonNull ImageView sendersUnreadMark, @NonNull TextView snippet, @NonNull ImageView start,
      @NonNull TextView subject, @NonNull ImageView unreadMark) {
    this.rootView = rootView;
    this.accountTypeImage = accountTypeImage;
    this.check = check;
    this.colorBlock = colorBlock;
    this.contactImage = contactImage;
    this.content = content;
    this.conversationChat = conversationChat;
    this.date = date;
    this.divide = divide;
    this.iconContainer = iconContainer;
    this.notifyAd = notifyAd;
    this.notifyCircular = notifyCircular;
    this.paperclip = paperclip;
    this.replyMark = replyMark;
    this.senders = senders;
    this.sendersUnreadMark = sendersUnreadMark;
    this.snippet = snippet;
    this.start = start;
    this.subject = subject;
    this.unreadMark = unreadMark;
  }

  /**
   * Returns the view passed to bind, so lookups through it reach the same subtree as the fields.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationItemViewNormalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only with attachToParent false; otherwise the addView call throws
   * NullPointerException.
   */
  @NonNull
  public static ConversationItemViewNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the call returns the layout root that bind needs; parent
    // only supplies layout params for that root.
    View root = inflater.inflate(R.layout.conversation_item_view_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must itself be the RelativeLayout root, because the final cast is applied to it
   * directly.
   */
  @NonNull
  public static ConversationItemViewNormalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labeled block to the throw below; the return is the
    // only other way out.
    missingId: {
      // id is set before each lookup, so after a break it names the first missing view. If both
      // date and subject are absent, the message names date and subject is never searched.
      id = R.id.account_type_image;
      // If a view with this id exists but is not an ImageView, the assignment throws
      // ClassCastException instead of breaking.
      ImageView accountTypeImage = rootView.findViewById(R.id.account_type_image);
      if (accountTypeImage == null) {
        break missingId;
      }

      id = R.id.check;
      ImageView check = rootView.findViewById(R.id.check);
      if (check == null) {
        break missingId;
      }

      id = R.id.color_block;
      View colorBlock = rootView.findViewById(R.id.color_block);
      if (colorBlock == null) {
        break missingId;
      }

      id = R.id.contact_image;
      View contactImage = rootView.findViewById(R.id.contact_image);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = rootView.findViewById(R.id.content);
      if (content == null) {
        break missingId;
      }

      id = R.id.conversation_chat;
      ImageView conversationChat = rootView.findViewById(R.id.conversation_chat);
      if (conversationChat == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = rootView.findViewById(R.id.date);
      if (date == null) {
        break missingId;
      }

      id = R.id.divide;
      View divide = rootView.findViewById(R.id.divide);
      if (divide == null) {
        break missingId;
      }

      id = R.id.icon_container;
      RelativeLayout iconContainer = rootView.findViewById(R.id.icon_container);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.notify_ad;
      ImageView notifyAd = rootView.findViewById(R.id.notify_ad);
      if (notifyAd == null) {
        break missingId;
      }

      id = R.id.notify_circular;
      ImageView notifyCircular = rootView.findViewById(R.id.notify_circular);
      if (notifyCircular == null) {
        break missingId;
      }

      id = R.id.paperclip;
      ImageView paperclip = rootView.findViewById(R.id.paperclip);
      if (paperclip == null) {
        break missingId;
      }

      id = R.id.reply_mark;
      ImageView replyMark = rootView.findViewById(R.id.reply_mark);
      if (replyMark == null) {
        break missingId;
      }

      id = R.id.senders;
      TextView senders = rootView.findViewById(R.id.senders);
      if (senders == null) {
        break missingId;
      }

      id = R.id.senders_unread_mark;
      ImageView sendersUnreadMark = rootView.findViewById(R.id.senders_unread_mark);
      if (sendersUnreadMark == null) {
        break missingId;
      }

      id = R.id.snippet;
      TextView snippet = rootView.findViewById(R.id.snippet);
      if (snippet == null) {
        break missingId;
      }

      id = R.id.start;
      ImageView start = rootView.findViewById(R.id.start);
      if (start == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = rootView.findViewById(R.id.subject);
      if (subject == null) {
        break missingId;
      }

      id = R.id.unread_mark;
      ImageView unreadMark = rootView.findViewById(R.id.unread_mark);
      if (unreadMark == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups returned a view.
      return new ConversationItemViewNormalBinding((RelativeLayout) rootView, accountTypeImage,
          check, colorBlock, contactImage, content, conversationChat, date, divide, iconContainer,
          notifyAd, notifyCircular, paperclip, replyMark, senders, sendersUnreadMark, snippet, start,
          subject, unreadMark);
    }
    // Converts the failed numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
