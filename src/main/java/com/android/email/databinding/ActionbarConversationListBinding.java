/*
 * Binds the nine views of the actionbar_conversation_list layout (icons, title, unread count,
 * subtitle and containers) to typed fields. There is no standalone inflate here. The layout is
 * always inflated into a parent the caller must supply, and then that parent is searched and kept
 * as the root. bind checks the nine ids one after another and throws on the first absent one; if
 * all are found, it passes every view to the private constructor, which stores them in final
 * fields.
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
public final class ActionbarConversationListBinding implements ViewBinding {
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

  private ActionbarConversationListBinding(@NonNull View rootView,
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
  public static ActionbarConversationListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here with the message "parent". The layout is attached straight
    // into the parent and then bound through it, so there is nothing to fall back on.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches to parent, so the new views become descendants of parent.
    inflater.inflate(R.layout.actionbar_conversation_list, parent);
    // Binding the parent means the search covers everything already inside it. If another child of
    // parent uses one of these ids, findViewById may return that view instead of the one just
    // inflated.
    return bind(parent);
  }

  @NonNull
  public static ActionbarConversationListBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so when a break leaves the block it names the view that
    // failed. The checks run in field order, and later ids are not examined.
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

      // Reached only when all nine lookups returned non-null views, which is why every constructor
      // parameter can be marked NonNull.
      return new ActionbarConversationListBinding(rootView, actionbarLegacyInfoIcon, filterButton,
          legacyInfoInboxLayout, legacyInfoLayout, legacyTitle, legacyUnread, menuDelete, subtitle,
          titleContainer);
    }
    // Example: with the icon, filter button and both info layouts present but no legacy_title, id
    // holds R.id.legacy_title, and the exception message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
