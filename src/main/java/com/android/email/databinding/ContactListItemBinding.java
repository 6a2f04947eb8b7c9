/*
 * Binds one row of the contact list: its alphabet header, avatar icon, name and mail texts, the
 * contactListItemCb and fromAccountFlag images, a bottom divider, and the swipeable content with
 * its delete container and button. bind resolves twelve child ids in a fixed order under a
 * ConstraintLayout root and builds the binding only when all are found. The first absent id aborts
 * with a NullPointerException naming it. Every public field is assigned from a findViewById
 * lookup, and both inflate overloads feed bind, so the checks apply to each row inflated through
 * this class.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ContactListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alphabetHeader;

  @NonNull
  public final FrameLayout contactContainer;

  @NonNull
  public final ImageView contactDelete;

  @NonNull
  public final ImageView contactListItemCb;

  @NonNull
  public final ImageView contactListItemIcon;

  @NonNull
  public final TextView contactListItemMail;

  @NonNull
  public final TextView contactListItemName;

  @NonNull
  public final LinearLayout deleteContainer;

  @NonNull
  public final ImageView fromAccountFlag;

  @NonNull
  public final View itemBottomDivider;

  @NonNull
  public final LinearLayout nameContainer;

  @NonNull
  public final FrameLayout swipeableContent;

  private ContactListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alphabetHeader, @NonNull FrameLayout contactContainer,
      @NonNull ImageView contactDelete, @NonNull ImageView contactListItemCb,
      @NonNull ImageView contactListItemIcon, @NonNull TextView contactListItemMail,
      @NonNull TextView contactListItemName, @NonNull LinearLayout deleteContainer,
      @NonNull ImageView fromAccountFlag, @NonNull View itemBottomDivider,
      @NonNull LinearLayout nameContainer, @NonNull FrameLayout swipeableContent) {
    this.rootView = rootView;
    this.alphabetHeader = alphabetHeader;
    this.contactContainer = contactContainer;
    this.contactDelete = contactDelete;
    this.contactListItemCb = contactListItemCb;
    this.contactListItemIcon = contactListItemIcon;
    this.contactListItemMail = contactListItemMail;
    this.contactListItemName = contactListItemName;
    this.deleteContainer = deleteContainer;
    this.fromAccountFlag = fromAccountFlag;
    this.itemBottomDivider = itemBottomDivider;
    this.nameContainer = nameContainer;
    this.swipeableContent = swipeableContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row is left detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only provides layout params. The addView below attaches
    // when asked and needs parent non-null.
    View root = inflater.inflate(R.layout.contact_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactListItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in id.
    int id;
    missingId: {
      // Each lookup sets id before searching, so after a break id names the view that was not
      // found. For example, with contact_delete missing, id ends as contact_delete even though
      // contact_container was found first.
      id = R.id.alphabet_header;
      TextView alphabetHeader = rootView.findViewById(id);
      if (alphabetHeader == null) {
        break missingId;
      }

      id = R.id.contact_container;
      FrameLayout contactContainer = rootView.findViewById(id);
      if (contactContainer == null) {
        break missingId;
      }

      id = R.id.contact_delete;
      ImageView contactDelete = rootView.findViewById(id);
      if (contactDelete == null) {
        break missingId;
      }

      id = R.id.contact_list_item_cb;
      ImageView contactListItemCb = rootView.findViewById(id);
      if (contactListItemCb == null) {
        break missingId;
      }

      id = R.id.contact_list_item_icon;
      ImageView contactListItemIcon = rootView.findViewById(id);
      if (contactListItemIcon == null) {
        break missingId;
      }

      id = R.id.contact_list_item_mail;
      TextView contactListItemMail = rootView.findViewById(id);
      if (contactListItemMail == null) {
        break missingId;
      }

      id = R.id.contact_list_item_name;
      TextView contactListItemName = rootView.findViewById(id);
      if (contactListItemName == null) {
        break missingId;
      }

      id = R.id.delete_container;
      LinearLayout deleteContainer = rootView.findViewById(id);
      if (deleteContainer == null) {
        break missingId;
      }

      id = R.id.from_account_flag;
      ImageView fromAccountFlag = rootView.findViewById(id);
      if (fromAccountFlag == null) {
        break missingId;
      }

      // Typed as plain View, so any view class is accepted here and only absence can fail this
      // step. The other lookups throw ClassCastException if the layout's view is not of the
      // declared type.
      id = R.id.item_bottom_divider;
      View itemBottomDivider = rootView.findViewById(id);
      if (itemBottomDivider == null) {
        break missingId;
      }

      id = R.id.name_container;
      LinearLayout nameContainer = rootView.findViewById(id);
      if (nameContainer == null) {
        break missingId;
      }

      // This is the twelfth and last check; reaching the constructor below requires all twelve
      // views to be non-null.
      id = R.id.swipeable_content;
      FrameLayout swipeableContent = rootView.findViewById(id);
      if (swipeableContent == null) {
        break missingId;
      }

      // The root cast happens only after every lookup, so a root that is not a ConstraintLayout
      // throws ClassCastException rather than the missing-view error.
      return new ContactListItemBinding((ConstraintLayout) rootView, alphabetHeader,
          contactContainer, contactDelete, contactListItemCb, contactListItemIcon,
          contactListItemMail, contactListItemName, deleteContainer, fromAccountFlag,
          itemBottomDivider, nameContainer, swipeableContent);
    }
    // Runs only after a break. getResourceName turns the numeric id into its package-qualified
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
