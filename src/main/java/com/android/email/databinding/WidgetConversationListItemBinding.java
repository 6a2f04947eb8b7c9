/*
 * Holds typed references to the views of the conversation list item layout, so callers reach them
 * without repeated findViewById calls. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or hands an already inflated root to bind directly.
 * bind looks up each child by ID in a fixed order and builds the instance only when every one of
 * them is found. The first absent view ends the lookup with an exception that names it. The root
 * is exposed twice, through getRoot() and through widgetMessage.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class WidgetConversationListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView colorChip;

  @NonNull
  public final ImageView unreadMark;

  @NonNull
  public final ImageView widgetAttachment;

  @NonNull
  public final TextView widgetDate;

  @NonNull
  public final TextView widgetFrom;

  @NonNull
  public final ImageView widgetInvite;

  @NonNull
  public final ImageView widgetMergeConversation;

  /**
   * Same object as rootView: bind assigns the root view here instead of looking it up by ID.
   */
  @NonNull
  public final RelativeLayout widgetMessage;

  @NonNull
  public final TextView widgetSnippet;

  @NonNull
  public final TextView widgetSubject;

  private WidgetConversationListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView colorChip, @NonNull ImageView unreadMark,
      @NonNull ImageView widgetAttachment, @NonNull TextView widgetDate,
      @NonNull TextView widgetFrom, @NonNull ImageView widgetInvite,
      @NonNull ImageView widgetMergeConversation, @NonNull RelativeLayout widgetMessage,
      @NonNull TextView widgetSnippet, @NonNull TextView widgetSubject) {
    this.rootView = rootView;
    this.colorChip = colorChip;
    this.unreadMark = unreadMark;
    this.widgetAttachment = widgetAttachment;
    this.widgetDate = widgetDate;
    this.widgetFrom = widgetFrom;
    this.widgetInvite = widgetInvite;
    this.widgetMergeConversation = widgetMergeConversation;
    this.widgetMessage = widgetMessage;
    this.widgetSnippet = widgetSnippet;
    this.widgetSubject = widgetSubject;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetConversationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false inflates the view without layout parameters from any parent and
    // leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetConversationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent only as a source of layout parameters. Attaching, when asked
    // for, is done by the explicit addView below, so bind always receives the layout root and not
    // the parent.
    View root = inflater.inflate(R.layout.widget_conversation_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetConversationListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. When a break leaves the block, id still
    // holds the ID of the first missing view, which the code after the block turns into the
    // message.
    missingId: {
      id = R.id.color_chip;
      ImageView colorChip = rootView.findViewById(id);
      if (colorChip == null) {
        break missingId;
      }

      id = R.id.unread_mark;
      ImageView unreadMark = rootView.findViewById(id);
      if (unreadMark == null) {
        break missingId;
      }

      id = R.id.widget_attachment;
      ImageView widgetAttachment = rootView.findViewById(id);
      if (widgetAttachment == null) {
        break missingId;
      }

      id = R.id.widget_date;
      TextView widgetDate = rootView.findViewById(id);
      if (widgetDate == null) {
        break missingId;
      }

      id = R.id.widget_from;
      TextView widgetFrom = rootView.findViewById(id);
      if (widgetFrom == null) {
        break missingId;
      }

      id = R.id.widget_invite;
      ImageView widgetInvite = rootView.findViewById(id);
      if (widgetInvite == null) {
        break missingId;
      }

      id = R.id.widget_merge_conversation;
      ImageView widgetMergeConversation = rootView.findViewById(id);
      if (widgetMergeConversation == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root that is not a RelativeLayout throws
      // ClassCastException here rather than the missing-view exception.
      RelativeLayout widgetMessage = (RelativeLayout) rootView;

      id = R.id.widget_snippet;
      TextView widgetSnippet = rootView.findViewById(id);
      if (widgetSnippet == null) {
        break missingId;
      }

      id = R.id.widget_subject;
      TextView widgetSubject = rootView.findViewById(id);
      if (widgetSubject == null) {
        break missingId;
      }

      return new WidgetConversationListItemBinding((RelativeLayout) rootView, colorChip, unreadMark,
          widgetAttachment, widgetDate, widgetFrom, widgetInvite, widgetMergeConversation,
          widgetMessage, widgetSnippet, widgetSubject);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
