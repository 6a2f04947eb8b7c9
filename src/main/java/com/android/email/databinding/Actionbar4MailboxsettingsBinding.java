/*
 * Binds the views of the actionbar_4_mailboxsettings layout to typed fields, so callers reach the
 * arrow, subtitle, title and the two containers without doing their own lookups. Both inflate
 * methods end in bind. bind is the only place that finds each child by id and builds the object,
 * and it can also be called directly on a view tree that is already inflated. Every field is final
 * and set once in the private constructor, so a binding keeps pointing at the tree it was built
 * from.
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
import com.velberia.mail.ui.NewTextView;

/**
 * @noinspection ALL
 */
public final class Actionbar4MailboxsettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final NewTextView legacySubtitle;

  @NonNull
  public final TextView legacyTitle;

  /**
   * Holds the same object as rootView, because bind takes the root itself rather than looking up a
   * child.
   */
  @NonNull
  public final RelativeLayout legacyTitleContainer;

  @NonNull
  public final LinearLayout titleContainer;

  private Actionbar4MailboxsettingsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView arrow,
      @NonNull NewTextView legacySubtitle, @NonNull TextView legacyTitle,
      @NonNull RelativeLayout legacyTitleContainer, @NonNull LinearLayout titleContainer) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.legacySubtitle = legacySubtitle;
    this.legacyTitle = legacyTitle;
    this.legacyTitleContainer = legacyTitleContainer;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Actionbar4MailboxsettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Actionbar4MailboxsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when not attaching, so the inflater can build layout parameters from
    // it. Attaching happens only through the explicit addView below.
    View root = inflater.inflate(R.layout.actionbar_4_mailboxsettings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Actionbar4MailboxsettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before looking the view up, so a break leaves id naming the view
    // that was absent. The lookups run in a fixed order, and only the first missing one is
    // reported.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(R.id.arrow);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.legacy_subtitle;
      NewTextView legacySubtitle = rootView.findViewById(R.id.legacy_subtitle);
      if (legacySubtitle == null) {
        break missingId;
      }

      id = R.id.legacy_title;
      TextView legacyTitle = rootView.findViewById(R.id.legacy_title);
      if (legacyTitle == null) {
        break missingId;
      }

      // The root is cast here, not found by id. A root that is not a RelativeLayout fails with
      // ClassCastException instead of the missing-view error.
      RelativeLayout legacyTitleContainer = (RelativeLayout) rootView;

      id = R.id.titleContainer;
      LinearLayout titleContainer = rootView.findViewById(R.id.titleContainer);
      if (titleContainer == null) {
        break missingId;
      }

      return new Actionbar4MailboxsettingsBinding((RelativeLayout) rootView, arrow, legacySubtitle,
          legacyTitle, legacyTitleContainer, titleContainer);
    }
    // Example: if arrow is found but legacy_subtitle is not, id still holds R.id.legacy_subtitle,
    // and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
