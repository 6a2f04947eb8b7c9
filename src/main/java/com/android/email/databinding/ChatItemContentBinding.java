/*
 * Binds the chat_item_content layout, whose root is a RelativeLayout, to typed references for its
 * text views, list containers, tile grid, progress bar and arrow image. The inflate overloads
 * create a detached root, optionally add it to parent, and call bind. bind looks up eleven
 * children by ID in a fixed order and stops at the first one missing. One more field,
 * chatContentBackground, is not looked up: it is the root itself, so it and getRoot always return
 * the same object.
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
import com.velberia.mail.ui.AttachmentTileGrid;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class ChatItemContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView attEmlMoreAtts;

  @NonNull
  public final RelativeLayout attEmlMoreAttsLayout;

  @NonNull
  public final LinearLayout attachmentBarList;

  @NonNull
  public final LinearLayout attachmentBarListOriginInvisible;

  @NonNull
  public final AttachmentTileGrid attachmentTileGrid;

  @NonNull
  public final TextView chatContent;

  /**
   * Not found by ID. bind assigns the root view to it, so changing this view's properties changes
   * the root.
   */
  @NonNull
  public final RelativeLayout chatContentBackground;

  @NonNull
  public final TextView chatContentShowMore;

  @NonNull
  public final LinearLayout chatItemContent;

  @NonNull
  public final TextView downloadAllAttachments;

  @NonNull
  public final WpsProgressBar downloadingContentProgress;

  @NonNull
  public final ImageView moreAttsUpdownArrow;

  private ChatItemContentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView attEmlMoreAtts, @NonNull RelativeLayout attEmlMoreAttsLayout,
      @NonNull LinearLayout attachmentBarList,
      @NonNull LinearLayout attachmentBarListOriginInvisible,
      @NonNull AttachmentTileGrid attachmentTileGrid, @NonNull TextView chatContent,
      @NonNull RelativeLayout chatContentBackground, @NonNull TextView chatContentShowMore,
      @NonNull LinearLayout chatItemContent, @NonNull TextView downloadAllAttachments,
      @NonNull WpsProgressBar downloadingContentProgress,
      @NonNull ImageView moreAttsUpdownArrow) {
    this.rootView = rootView;
    this.attEmlMoreAtts = attEmlMoreAtts;
    this.attEmlMoreAttsLayout = attEmlMoreAttsLayout;
    this.attachmentBarList = attachmentBarList;
    this.attachmentBarListOriginInvisible = attachmentBarListOriginInvisible;
    this.attachmentTileGrid = attachmentTileGrid;
    this.chatContent = chatContent;
    this.chatContentBackground = chatContentBackground;
    this.chatContentShowMore = chatContentShowMore;
    this.chatItemContent = chatItemContent;
    this.downloadAllAttachments = downloadAllAttachments;
    this.downloadingContentProgress = downloadingContentProgress;
    this.moreAttsUpdownArrow = moreAttsUpdownArrow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters here. attach stays false so the root can
    // be added explicitly below.
    View root = inflater.inflate(R.layout.chat_item_content, parent, false);
    // True requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemContentBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Every lookup writes id first, so on a break id holds the missing view's ID. For example, if
    // the first six children exist but chat_content_show_more does not, id is that ID when the
    // block is left, and the lookups after it never run.
    missingId: {
      id = R.id.att_eml_more_atts;
      TextView attEmlMoreAtts = rootView.findViewById(id);
      if (attEmlMoreAtts == null) {
        break missingId;
      }

      id = R.id.att_eml_more_atts_layout;
      RelativeLayout attEmlMoreAttsLayout = rootView.findViewById(id);
      if (attEmlMoreAttsLayout == null) {
        break missingId;
      }

      id = R.id.attachment_bar_list;
      LinearLayout attachmentBarList = rootView.findViewById(id);
      if (attachmentBarList == null) {
        break missingId;
      }

      id = R.id.attachment_bar_list_origin_invisible;
      LinearLayout attachmentBarListOriginInvisible = rootView.findViewById(id);
      if (attachmentBarListOriginInvisible == null) {
        break missingId;
      }

      id = R.id.attachment_tile_grid;
      // If the view with this ID has another class, the implicit cast of findViewById's result
      // throws ClassCastException instead of breaking out.
      AttachmentTileGrid attachmentTileGrid = rootView.findViewById(id);
      if (attachmentTileGrid == null) {
        break missingId;
      }

      id = R.id.chat_content;
      TextView chatContent = rootView.findViewById(id);
      if (chatContent == null) {
        break missingId;
      }

      // Not a lookup, so id is not updated and there is no break here. The cast throws
      // ClassCastException if the root is not a RelativeLayout, before any later child is
      // searched.
      RelativeLayout chatContentBackground = (RelativeLayout) rootView;

      id = R.id.chat_content_show_more;
      TextView chatContentShowMore = rootView.findViewById(id);
      if (chatContentShowMore == null) {
        break missingId;
      }

      id = R.id.chat_item_content;
      LinearLayout chatItemContent = rootView.findViewById(id);
      if (chatItemContent == null) {
        break missingId;
      }

      id = R.id.download_all_attachments;
      TextView downloadAllAttachments = rootView.findViewById(id);
      if (downloadAllAttachments == null) {
        break missingId;
      }

      id = R.id.downloading_content_progress;
      WpsProgressBar downloadingContentProgress = rootView.findViewById(id);
      if (downloadingContentProgress == null) {
        break missingId;
      }

      id = R.id.more_atts_updown_arrow;
      ImageView moreAttsUpdownArrow = rootView.findViewById(id);
      if (moreAttsUpdownArrow == null) {
        break missingId;
      }

      // The root is cast again here. Because the earlier cast for chatContentBackground already
      // succeeded, this one cannot fail.
      return new ChatItemContentBinding((RelativeLayout) rootView, attEmlMoreAtts,
          attEmlMoreAttsLayout, attachmentBarList, attachmentBarListOriginInvisible,
          attachmentTileGrid, chatContent, chatContentBackground, chatContentShowMore,
          chatItemContent, downloadAllAttachments, downloadingContentProgress, moreAttsUpdownArrow);
    }
    // Only the first missing ID is reported, because later children are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
