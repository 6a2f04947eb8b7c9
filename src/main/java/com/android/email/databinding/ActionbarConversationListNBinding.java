/*
 * Holds typed references into the actionbar_conversation_list_n layout: a FrameLayout root with
 * three ImageViews, two CheckedTextViews, three TextViews, two LinearLayouts and a RelativeLayout.
 * inflate builds the tree and calls bind. bind resolves all eleven children in a fixed order and
 * constructs the binding only after the last lookup succeeds, so no partly filled instance is
 * created. A missing child becomes a NullPointerException that names the first absent ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import miuix.androidbasewidget.widget.CheckedTextView;

public final class ActionbarConversationListNBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView actionbarLegacyInfoIcon;

  @NonNull
  public final CheckedTextView ctvFilter;

  @NonNull
  public final ImageView filterButton;

  @NonNull
  public final ImageView ivNav;

  @NonNull
  public final RelativeLayout legacyInfoInboxLayout;

  @NonNull
  public final TextView legacyTitle;

  @NonNull
  public final LinearLayout legacyTitleContainer;

  @NonNull
  public final TextView legacyUnread;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final CheckedTextView tvPlaceholder;

  private ActionbarConversationListNBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView actionbarLegacyInfoIcon, @NonNull CheckedTextView ctvFilter,
      @NonNull ImageView filterButton, @NonNull ImageView ivNav,
      @NonNull RelativeLayout legacyInfoInboxLayout, @NonNull TextView legacyTitle,
      @NonNull LinearLayout legacyTitleContainer, @NonNull TextView legacyUnread,
      @NonNull TextView subtitle, @NonNull LinearLayout titleContainer,
      @NonNull CheckedTextView tvPlaceholder) {
    this.rootView = rootView;
    this.actionbarLegacyInfoIcon = actionbarLegacyInfoIcon;
    this.ctvFilter = ctvFilter;
    this.filterButton = filterButton;
    this.ivNav = ivNav;
    this.legacyInfoInboxLayout = legacyInfoInboxLayout;
    this.legacyTitle = legacyTitle;
    this.legacyTitleContainer = legacyTitleContainer;
    this.legacyUnread = legacyUnread;
    this.subtitle = subtitle;
    this.titleContainer = titleContainer;
    this.tvPlaceholder = tvPlaceholder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarConversationListNBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller is responsible for placing getRoot in
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarConversationListNBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can create layout params; attaching is done separately
    // below and then requires a non-null parent.
    View root = inflater.inflate(R.layout.actionbar_conversation_list_n, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarConversationListNBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this labeled block to the throw, with id still holding the ID
    // just looked up.
    missingId: {
      id = R.id.actionbar_legacy_info_icon;
      ImageView actionbarLegacyInfoIcon = (ImageView) rootView.findViewById(id);
      if (actionbarLegacyInfoIcon == null) {
        break missingId;
      }

      id = R.id.ctv_filter;
      // This cast targets the imported library CheckedTextView, not
      // android.widget.CheckedTextView; the layout must use that same class, or the cast fails.
      CheckedTextView ctvFilter = (CheckedTextView) rootView.findViewById(id);
      if (ctvFilter == null) {
        break missingId;
      }

      id = R.id.filter_button;
      ImageView filterButton = (ImageView) rootView.findViewById(id);
      if (filterButton == null) {
        break missingId;
      }

      // ivNav and, further down, titleContainer use camelCase resource IDs, unlike the snake_case
      // IDs around them; the layout's IDs must match these names exactly.
      id = R.id.ivNav;
      ImageView ivNav = (ImageView) rootView.findViewById(id);
      if (ivNav == null) {
        break missingId;
      }

      id = R.id.legacy_info_inbox_layout;
      RelativeLayout legacyInfoInboxLayout = (RelativeLayout) rootView.findViewById(id);
      if (legacyInfoInboxLayout == null) {
        break missingId;
      }

      id = R.id.legacy_title;
      TextView legacyTitle = (TextView) rootView.findViewById(id);
      if (legacyTitle == null) {
        break missingId;
      }

      id = R.id.legacy_title_container;
      LinearLayout legacyTitleContainer = (LinearLayout) rootView.findViewById(id);
      if (legacyTitleContainer == null) {
        break missingId;
      }

      id = R.id.legacy_unread;
      TextView legacyUnread = (TextView) rootView.findViewById(id);
      if (legacyUnread == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = (LinearLayout) rootView.findViewById(id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_placeholder;
      CheckedTextView tvPlaceholder = (CheckedTextView) rootView.findViewById(id);
      if (tvPlaceholder == null) {
        break missingId;
      }

      // All eleven views are non-null here, since every lookup above either succeeded or broke
      // out; the cast requires a FrameLayout root.
      return new ActionbarConversationListNBinding((FrameLayout) rootView,
          actionbarLegacyInfoIcon, ctvFilter, filterButton, ivNav, legacyInfoInboxLayout,
          legacyTitle, legacyTitleContainer, legacyUnread, subtitle, titleContainer,
          tvPlaceholder);
    }
    // Example: if legacy_unread is absent, the earlier lookups succeed, id stays
    // R.id.legacy_unread, and the exception names that ID; later IDs such as subtitle are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
