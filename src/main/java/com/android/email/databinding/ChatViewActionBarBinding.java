/*
 * Binds the chat_view_action_bar layout. Its RelativeLayout root is exposed both as rootView and
 * as chatActionbarContainer, alongside two TextViews and two ImageViews. The inflate overloads
 * inflate the layout and pass the root to bind. bind resolves the children in a fixed order and
 * aborts at the first one that is missing, so the finished binding has every field set.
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

public final class ChatViewActionBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView actionModeTitle;

  /**
   * This is the root itself, assigned by casting rootView, not by a lookup.
   */
  @NonNull
  public final RelativeLayout chatActionbarContainer;

  @NonNull
  public final ImageView chatHomeBtn;

  @NonNull
  public final TextView chatMainTitle;

  @NonNull
  public final ImageView selectButton;

  private ChatViewActionBarBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView actionModeTitle, @NonNull RelativeLayout chatActionbarContainer,
      @NonNull ImageView chatHomeBtn, @NonNull TextView chatMainTitle,
      @NonNull ImageView selectButton) {
    this.rootView = rootView;
    this.actionModeTitle = actionModeTitle;
    this.chatActionbarContainer = chatActionbarContainer;
    this.chatHomeBtn = chatHomeBtn;
    this.chatMainTitle = chatMainTitle;
    this.selectButton = selectButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatViewActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatViewActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so the parent only supplies layout params. A true
    // attachToParent with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.chat_view_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatViewActionBarBinding bind(@NonNull View rootView) {
    // The order of checks is action_mode_title, then the root cast, then chat_home_btn,
    // chat_main_title and select_button. id records each one as it is tried, so a break leaves id
    // on the first view that was not found.
    int id;
    missingId: {
      id = R.id.action_mode_title;
      TextView actionModeTitle = rootView.findViewById(id);
      if (actionModeTitle == null) {
        break missingId;
      }

      // The root is cast after action_mode_title is found. A missing title is therefore reported
      // before a root that is not a RelativeLayout can throw ClassCastException.
      RelativeLayout chatActionbarContainer = (RelativeLayout) rootView;

      id = R.id.chat_home_btn;
      ImageView chatHomeBtn = rootView.findViewById(id);
      if (chatHomeBtn == null) {
        break missingId;
      }

      id = R.id.chat_main_title;
      TextView chatMainTitle = rootView.findViewById(id);
      if (chatMainTitle == null) {
        break missingId;
      }

      id = R.id.select_button;
      // findViewById infers its return type from the variable. If the view with this id is not an
      // ImageView, ClassCastException is thrown at the assignment, not the missing-id exception.
      ImageView selectButton = rootView.findViewById(id);
      if (selectButton == null) {
        break missingId;
      }

      return new ChatViewActionBarBinding((RelativeLayout) rootView, actionModeTitle,
          chatActionbarContainer, chatHomeBtn, chatMainTitle, selectButton);
    }
    // This is reached only by break. The resource name of the missing view becomes the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
