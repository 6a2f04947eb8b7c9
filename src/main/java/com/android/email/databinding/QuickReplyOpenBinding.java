/*
 * Holds typed references to the six child views of the quick_reply_open layout under its
 * RelativeLayout root. inflate creates the layout and hands the root to bind, and bind can also be
 * called on a root inflated elsewhere. bind checks the views in a fixed order and throws a
 * NullPointerException naming the first missing id, so a returned instance has every field set.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class QuickReplyOpenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView quickReplyCcText;

  @NonNull
  public final TextView quickReplyIconExpand;

  @NonNull
  public final TextView quickReplyToText;

  @NonNull
  public final TextView replyAllBtn;

  @NonNull
  public final TextView replyBtn;

  /**
   * Only bind calls this constructor, and only after every lookup has returned a non-null view.
   */
  private QuickReplyOpenBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull TextView quickReplyCcText, @NonNull TextView quickReplyIconExpand,
      @NonNull TextView quickReplyToText, @NonNull TextView replyAllBtn,
      @NonNull TextView replyBtn) {
    this.rootView = rootView;
    this.divider = divider;
    this.quickReplyCcText = quickReplyCcText;
    this.quickReplyIconExpand = quickReplyIconExpand;
    this.quickReplyToText = quickReplyToText;
    this.replyAllBtn = replyAllBtn;
    this.replyBtn = replyBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickReplyOpenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is not attached and gets no layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickReplyOpenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens in the next step, so bind
    // always receives the layout's own root.
    View root = inflater.inflate(R.layout.quick_reply_open, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickReplyOpenBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.divider;
      // Kept as a plain View, so any view type with this id is accepted without a cast.
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.quick_reply_cc_text;
      TextView quickReplyCcText = (TextView) rootView.findViewById(id);
      if (quickReplyCcText == null) {
        break missingId;
      }

      id = R.id.quick_reply_icon_expand;
      TextView quickReplyIconExpand = (TextView) rootView.findViewById(id);
      if (quickReplyIconExpand == null) {
        break missingId;
      }

      id = R.id.quick_reply_to_text;
      TextView quickReplyToText = (TextView) rootView.findViewById(id);
      if (quickReplyToText == null) {
        break missingId;
      }

      id = R.id.reply_all_btn;
      TextView replyAllBtn = (TextView) rootView.findViewById(id);
      if (replyAllBtn == null) {
        break missingId;
      }

      id = R.id.reply_btn;
      TextView replyBtn = (TextView) rootView.findViewById(id);
      if (replyBtn == null) {
        break missingId;
      }

      // The cast to RelativeLayout throws ClassCastException if the bound root is of another type.
      return new QuickReplyOpenBinding((RelativeLayout) rootView, divider, quickReplyCcText,
          quickReplyIconExpand, quickReplyToText, replyAllBtn, replyBtn);
    }
    // Here id is the resource id of the lookup that failed. For example, if only reply_btn is
    // absent, every earlier check passes and the message names reply_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
