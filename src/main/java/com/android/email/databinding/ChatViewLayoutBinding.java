/*
 * Binds the chat_view_layout screen. It is a RelativeLayout root that is also exposed as
 * chatViewLayout, holding a fading recycler view, a spring-back container, a quick-reply bar, a
 * progress bar, two FrameLayouts, an ImageView and a divider. The inflate overloads inflate the
 * layout and delegate to bind. bind resolves eight children and the root cast in a fixed order,
 * and it either returns a binding with every field set or throws NullPointerException naming the
 * first missing child.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.QuickReplyBottomBar;
import com.velberia.mail.ui.recycler.BottomFadeRecyclerView;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

import miuix.springback.view.SpringBackLayout;

public final class ChatViewLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bottomLayout;

  @NonNull
  public final FrameLayout chatMeasureView;

  @NonNull
  public final ImageView chatQuickReplyCoverLayout;

  /**
   * This is typed as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View chatRightDivider;

  /**
   * This is the same object as rootView, taken by casting the root in bind.
   */
  @NonNull
  public final RelativeLayout chatViewLayout;

  /**
   * The loading progress bar, found under the load_chat_email id.
   */
  @NonNull
  public final WpsProgressBar loadChatEmail;

  @NonNull
  public final QuickReplyBottomBar quickReplyBar;

  /**
   * The custom RecyclerView subclass found under the recyclerView id.
   */
  @NonNull
  public final BottomFadeRecyclerView recyclerView;

  @NonNull
  public final SpringBackLayout springbacklayout;

  private ChatViewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bottomLayout, @NonNull FrameLayout chatMeasureView,
      @NonNull ImageView chatQuickReplyCoverLayout, @NonNull View chatRightDivider,
      @NonNull RelativeLayout chatViewLayout, @NonNull WpsProgressBar loadChatEmail,
      @NonNull QuickReplyBottomBar quickReplyBar, @NonNull BottomFadeRecyclerView recyclerView,
      @NonNull SpringBackLayout springbacklayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.chatMeasureView = chatMeasureView;
    this.chatQuickReplyCoverLayout = chatQuickReplyCoverLayout;
    this.chatRightDivider = chatRightDivider;
    this.chatViewLayout = chatViewLayout;
    this.loadChatEmail = loadChatEmail;
    this.quickReplyBar = quickReplyBar;
    this.recyclerView = recyclerView;
    this.springbacklayout = springbacklayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here. The explicit addView attaches the view when
    // requested, and with a null parent that call throws NullPointerException.
    View root = inflater.inflate(R.layout.chat_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatViewLayoutBinding bind(@NonNull View rootView) {
    // id always holds the id most recently tried. For example, if quick_reply_bar and recyclerView
    // are both absent, the break at quick_reply_bar leaves id there, and recyclerView is never
    // checked.
    int id;
    missingId: {
      id = R.id.bottom_layout;
      FrameLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.chat_measure_view;
      FrameLayout chatMeasureView = rootView.findViewById(id);
      if (chatMeasureView == null) {
        break missingId;
      }

      id = R.id.chat_quick_reply_cover_layout;
      ImageView chatQuickReplyCoverLayout = rootView.findViewById(id);
      if (chatQuickReplyCoverLayout == null) {
        break missingId;
      }

      id = R.id.chat_right_divider;
      View chatRightDivider = rootView.findViewById(id);
      if (chatRightDivider == null) {
        break missingId;
      }

      // The cast runs after the four FrameLayout, ImageView and View lookups succeed. A root that
      // is not a RelativeLayout throws ClassCastException only once those children are found.
      RelativeLayout chatViewLayout = (RelativeLayout) rootView;

      id = R.id.load_chat_email;
      // Each typed assignment from findViewById casts the result. A view with the right id but an
      // incompatible class throws ClassCastException here rather than the missing-id exception.
      WpsProgressBar loadChatEmail = rootView.findViewById(id);
      if (loadChatEmail == null) {
        break missingId;
      }

      id = R.id.quick_reply_bar;
      QuickReplyBottomBar quickReplyBar = rootView.findViewById(id);
      if (quickReplyBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      BottomFadeRecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.springbacklayout;
      SpringBackLayout springbacklayout = rootView.findViewById(id);
      if (springbacklayout == null) {
        break missingId;
      }

      return new ChatViewLayoutBinding((RelativeLayout) rootView, bottomLayout, chatMeasureView,
          chatQuickReplyCoverLayout, chatRightDivider, chatViewLayout, loadChatEmail, quickReplyBar,
          recyclerView, springbacklayout);
    }
    // This is reached only through break. getResourceName turns the recorded id into the name
    // shown in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
