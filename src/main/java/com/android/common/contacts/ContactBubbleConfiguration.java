/*
 * Supplies a contact-list configuration whose display flags are read once from boolean resources
 * in the constructor, so each getter returns a cached value. After construction, the Context is
 * used only for the separator string and the invalid-contact style. The separator, contact-text
 * and dropdown styling hooks leave views unchanged, and committed text passes through as typed.
 * Temporary entries are delegated to ContactEntry.createGeneralTempEntry.
 */
package com.android.common.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

public class ContactBubbleConfiguration implements ContactListConfiguration {
  private Context mContext;
  private static final String TAG = ContactBubbleConfiguration.class.getSimpleName();
  private boolean mShowAvatarInList;
  private boolean mShowSeparator;
  private boolean mContactNameUnderline;
  private boolean mShowChipBackground;
  private boolean mHideAvatarIfNotAvailable;
  private boolean mShouldShowAlternateOptions;

  /**
   * Flags are captured here only, so later resource changes are not seen by this instance; build a
   * new one to pick them up.
   */
  public ContactBubbleConfiguration(Context context) {
    mContext = context;
    Resources res = mContext.getResources();
    mShowAvatarInList = res.getBoolean(R.bool.show_avatar_in_list);
    mShowSeparator = res.getBoolean(R.bool.show_separator);
    mContactNameUnderline = res.getBoolean(R.bool.contact_name_underline);
    mShowChipBackground = res.getBoolean(R.bool.show_chip_background);
    mHideAvatarIfNotAvailable = res.getBoolean(R.bool.hide_avatar_if_not_available);
    mShouldShowAlternateOptions = res.getBoolean(R.bool.show_alternate_options);
  }

  @Override
  public boolean shouldShowAvatarInList() {
    return mShowAvatarInList;
  }

  @Override
  public String getSeperator() {
    // Returning null tells callers that no separator is needed.
    return mShowSeparator ? mContext.getString(R.string.recipients_separator) : null;
  }

  @Override
  public void setSeparatorViewStyle(TextView view) {
  }

  @Override
  public void setContactTextStyle(TextView view) {
  }

  @Override
  public boolean isContactTextUnderlined() {
    return mContactNameUnderline;
  }

  @Override
  public boolean shouldShowChipBackground() {
    return mShowChipBackground;
  }

  @Override
  public boolean hideAvatarIfNotAvailable() {
    return mHideAvatarIfNotAvailable; 
  }

  @Override
  public boolean shouldShowAlternateOptions() {
    return mShouldShowAlternateOptions;
  }

  @Override
  public void setDropdownMainTextStyle(TextView view) {
  }

  @Override
  public void setDropdownSubTextStyle(TextView view) {
  }

  @Override
  public void setInvalidContactTextStyle(TextView view) {
    // The style's text attributes replace those currently on the view.
    view.setTextAppearance(mContext, R.style.invalid_contact_view_name);
  }

  @Override
  public String formatCommittedText(String committedText) {
    return committedText;
  }

  @Override
  public ContactEntry createTempContactEntry(String data, ContactEntry.ContactEntryType entryType) {
    return ContactEntry.createGeneralTempEntry(data, entryType);
  }
}
