/*
 * Binds the conversation_message_attachment_bar layout, whose root is a MessageAttachmentBar
 * holding an icon, a title, a subtitle, an info LinearLayout and two status images. bind casts the
 * root first, then looks up the six children in order and throws on the first one missing. The
 * root is stored twice: as the private rootView behind getRoot and as the public attachemntItem
 * field.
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
import com.velberia.email.mail.attachment.CustomWidthTextView;
import com.velberia.email.mail.attachment.ProgressImageView;
import com.velberia.mail.browse.MessageAttachmentBar;

public final class ConversationMessageAttachmentBarBinding implements ViewBinding {
  @NonNull
  private final MessageAttachmentBar rootView;

  /**
   * The root itself rather than a child found by ID. It is the same object that getRoot returns.
   */
  @NonNull
  public final MessageAttachmentBar attachemntItem;

  @NonNull
  public final ImageView attachmentIcon;

  @NonNull
  public final LinearLayout attachmentInfoRoot;

  @NonNull
  public final TextView attachmentSubtitle;

  @NonNull
  public final CustomWidthTextView attachmentTitle;

  @NonNull
  public final ImageView downloadStatus;

  @NonNull
  public final ProgressImageView savedStatusIcon;

  private ConversationMessageAttachmentBarBinding(@NonNull MessageAttachmentBar rootView,
      @NonNull MessageAttachmentBar attachemntItem, @NonNull ImageView attachmentIcon,
      @NonNull LinearLayout attachmentInfoRoot, @NonNull TextView attachmentSubtitle,
      @NonNull CustomWidthTextView attachmentTitle, @NonNull ImageView downloadStatus,
      @NonNull ProgressImageView savedStatusIcon) {
    this.rootView = rootView;
    this.attachemntItem = attachemntItem;
    this.attachmentIcon = attachmentIcon;
    this.attachmentInfoRoot = attachmentInfoRoot;
    this.attachmentSubtitle = attachmentSubtitle;
    this.attachmentTitle = attachmentTitle;
    this.downloadStatus = downloadStatus;
    this.savedStatusIcon = savedStatusIcon;
  }

  @Override
  @NonNull
  public MessageAttachmentBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationMessageAttachmentBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationMessageAttachmentBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params. The view is attached below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.conversation_message_attachment_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationMessageAttachmentBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type fails at once with a
      // ClassCastException, even if every child is present. No break can happen before the first
      // lookup assigns id, so the error path below always has an ID to resolve.
      MessageAttachmentBar attachemntItem = (MessageAttachmentBar) rootView;

      // From here each lookup breaks on null. If attachment_title were missing, for example, the
      // two status lookups after it would not run.
      id = R.id.attachment_icon;
      ImageView attachmentIcon = rootView.findViewById(id);
      if (attachmentIcon == null) {
        break missingId;
      }

      id = R.id.attachment_info_root;
      LinearLayout attachmentInfoRoot = rootView.findViewById(id);
      if (attachmentInfoRoot == null) {
        break missingId;
      }

      id = R.id.attachment_subtitle;
      TextView attachmentSubtitle = rootView.findViewById(id);
      if (attachmentSubtitle == null) {
        break missingId;
      }

      id = R.id.attachment_title;
      CustomWidthTextView attachmentTitle = rootView.findViewById(id);
      if (attachmentTitle == null) {
        break missingId;
      }

      id = R.id.download_status;
      ImageView downloadStatus = rootView.findViewById(id);
      if (downloadStatus == null) {
        break missingId;
      }

      id = R.id.savedStatusIcon;
      ProgressImageView savedStatusIcon = rootView.findViewById(id);
      if (savedStatusIcon == null) {
        break missingId;
      }

      return new ConversationMessageAttachmentBarBinding((MessageAttachmentBar) rootView,
          attachemntItem, attachmentIcon, attachmentInfoRoot, attachmentSubtitle, attachmentTitle,
          downloadStatus, savedStatusIcon);
    }
    // Converts the ID of the first missing child into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
