/*
 * Binds the nine views of the actionbar_legacy_title layout (info icon, filter and delete buttons,
 * title, unread count, subtitle and containers) to typed fields. The only inflate path inflates
 * the layout into a required parent and binds that parent, so the root of the binding is the
 * caller's container. bind walks the ids in a fixed order and throws at the first one it cannot
 * find; otherwise the private constructor stores each view once in a final field.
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
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.NewTextView;

import java.util.Objects;

/**
 * @noinspection ALL
 */
public final class ActionbarLegacyTitleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView actionbarLegacyInfoIcon;

  @NonNull
  public final ImageView filterButton;

  @NonNull
  public final RelativeLayout legacyInfoInboxLayout;

  @NonNull
  public final LinearLayout legacyInfoLayout;

  @NonNull
  public final NewTextView legacyTitle;

  @NonNull
  public final TextView legacyUnread;

  @NonNull
  public final ImageView menuDelete;

  @NonNull
  public final NewTextView subtitle;

  @NonNull
  public final LinearLayout titleContainer;

  private ActionbarLegacyTitleBinding(@NonNull View rootView,
      @NonNull ImageView actionbarLegacyInfoIcon, @NonNull ImageView filterButton,
      @NonNull RelativeLayout legacyInfoInboxLayout, @NonNull LinearLayout legacyInfoLayout,
      @NonNull NewTextView legacyTitle, @NonNull TextView legacyUnread,
      @NonNull ImageView menuDelete, @NonNull NewTextView subtitle,
      @NonNull LinearLayout titleContainer) {
    this.rootView = rootView;
    this.actionbarLegacyInfoIcon = actionbarLegacyInfoIcon;
    this.filterButton = filterButton;
    this.legacyInfoInboxLayout = legacyInfoInboxLayout;
    this.legacyInfoLayout = legacyInfoLayout;
    this.legacyTitle = legacyTitle;
    this.legacyUnread = legacyUnread;
    this.menuDelete = menuDelete;
    this.subtitle = subtitle;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarLegacyTitleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message "parent" on null. The layout has to go into a real container,
    // and that container is what gets searched next.
    Objects.requireNonNull(parent, "parent");
    // Attaching to parent puts the layout's views under it, and that is why the following bind can
    // find them by searching parent.
    inflater.inflate(R.layout.actionbar_legacy_title, parent);
    // The search covers all of parent's descendants, so any other view there with a matching id
    // may be returned instead of the freshly inflated one.
    return bind(parent);
  }

  @NonNull
  public static ActionbarLegacyTitleBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to that view's id. When the labeled break skips the remaining
    // lookups, id identifies exactly the view that returned null.
    missingId: {
      id = R.id.actionbar_legacy_info_icon;
      ImageView actionbarLegacyInfoIcon = rootView.findViewById(R.id.actionbar_legacy_info_icon);
      if (actionbarLegacyInfoIcon == null) {
        break missingId;
      }

      id = R.id.filter_button;
      ImageView filterButton = rootView.findViewById(R.id.filter_button);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.legacy_info_inbox_layout;
      RelativeLayout legacyInfoInboxLayout = rootView.findViewById(R.id.legacy_info_inbox_layout);
      if (legacyInfoInboxLayout == null) {
        break missingId;
      }

      id = R.id.legacy_info_layout;
      LinearLayout legacyInfoLayout = rootView.findViewById(R.id.legacy_info_layout);
      if (legacyInfoLayout == null) {
        break missingId;
      }

      id = R.id.legacy_title;
      NewTextView legacyTitle = rootView.findViewById(R.id.legacy_title);
      if (legacyTitle == null) {
        break missingId;
      }

      id = R.id.legacy_unread;
      TextView legacyUnread = rootView.findViewById(R.id.legacy_unread);
      if (legacyUnread == null) {
        break missingId;
      }

      id = R.id.menu_delete;
      ImageView menuDelete = rootView.findViewById(R.id.menu_delete);
      if (menuDelete == null) {
        break missingId;
      }

      id = R.id.subtitle;
      NewTextView subtitle = rootView.findViewById(R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = rootView.findViewById(R.id.titleContainer);
      if (titleContainer == null) {
        break missingId;
      }

      // All nine views are non-null at this point, because any null jumped out of the block above.
      return new ActionbarLegacyTitleBinding(rootView, actionbarLegacyInfoIcon, filterButton,
          legacyInfoInboxLayout, legacyInfoLayout, legacyTitle, legacyUnread, menuDelete, subtitle,
          titleContainer);
    }
    // Example: if every view up to legacy_unread is found but menu_delete is not, id holds
    // R.id.menu_delete, and its resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
