package com.android.common.contacts;

import android.widget.TextView;

/**
 * Various configuration options, particularly how the ContactListEntry objects
 * should be displayed
 */
public interface ContactListConfiguration {

  /**
   * Returns true if the contact avatar should be shown in the list.
   * @return true if the contact avatar should be shown in the list
   */
  public boolean shouldShowAvatarInList();
  
  /**
   * Returns the separator which separates items in a list View.
   * 
   * @return null if no separator is needed otherwise the separator. 
   * A separator view can be styled with
   * {@link ContactListConfiguration#setSeparatorViewStyle(TextView)}
   */
  
  public String getSeperator();
  
  /**
   * Style the separator view
   * @param line the separator view for the text returned from {@link ContactListConfiguration#getSeperator()}
   */
  public void setSeparatorViewStyle(TextView line);
  
  /**
   * Styles the contact names in the list using the {@code line}.
   * 
   * @param line the TextView used to display the contact name, to be styled
   */
  void setContactTextStyle(TextView line);
  
  /**
   * Select Contact name underline
   */
  boolean isContactTextUnderlined();
  
  /**
   * Show the Chip Background
   */
  boolean shouldShowChipBackground();
 
  /**
   * Return whether to hide the Avatar if the contact details are not available from
   * contact provider.
   * @return True if we should hide the contact avatar if its missing from 
   * contact provider.
   */
  public boolean hideAvatarIfNotAvailable();

  /**
   * Return whether to show the alternate options for the same contact.
   * @return {@code true} in case we should show alternate options. Returns {@code false} otherwise.
   */
  public boolean shouldShowAlternateOptions();
  /**
   * Styles the main text view in the popup list.
   * 
   * @param textView the main text view
   */
  void setDropdownMainTextStyle(TextView textView);
  
  /**
   * Styles the sub text view in the popup list.
   * 
   * @param textView the sub text view
   */
  void setDropdownSubTextStyle(TextView textView);
  
  /**
   * Styles the contact views when they are not valid
   * 
   * @param textView that contains the contact name
   */
  public void setInvalidContactTextStyle(TextView textView);

  /**
   * Format a freeform string that the user typed, called when an autocomplete item in the list is
   * selected.
   */
  String formatCommittedText(String committedText);
  
  /**
   * Creates a temp contact entry for the given string
   * @param text the user's text that didn't map to any contact entry. 
   * @param entryType the type of entry to create
   * @return a contact entry object for the text
   */
  ContactEntry createTempContactEntry(String text, ContactEntry.ContactEntryType entryType);

  /**
   * This is the fallback used when no configuration is supplied. It shows avatars and chip
   * backgrounds, hides an avatar the provider lacks, and has no separator. Names are not
   * underlined, and no alternate options are offered.
   */
  public static ContactListConfiguration DEFAULT_CONFIGURATION = new ContactListConfiguration() {
    @Override
    public boolean shouldShowAvatarInList() {
      return true;
    }

    @Override
    public String getSeperator() {
      // Null means no separator view is needed, so setSeparatorViewStyle is never relevant here.
      return null;
    }

    @Override
    public void setSeparatorViewStyle(TextView line) {
    }

    @Override
    public boolean shouldShowChipBackground() {
      return true;
    }

    // Text views keep their layout-defined style. This includes the invalid-contact view.
    @Override
    public void setContactTextStyle(TextView line) {
      // noop
    }

    @Override
    public boolean isContactTextUnderlined() {
      return false;
    }

    @Override
    public void setDropdownMainTextStyle(TextView textView) {
      //noop
    }

    @Override
    public void setDropdownSubTextStyle(TextView textView) {
      //noop
    }

    @Override
    public String formatCommittedText(String committedText) {
      // Committed text is passed through unchanged.
      return committedText;
    }

    @Override
    public ContactEntry createTempContactEntry(String text, ContactEntry.ContactEntryType entryType) {
      // Free text in the form name <address> is split into a display name and an address.
      return ContactEntry.createGeneralTempEntry(text, entryType);
    }

    @Override
    public boolean hideAvatarIfNotAvailable() {
      return true;
    }

    @Override
    public void setInvalidContactTextStyle(TextView textView) {
      //noop
    }

    @Override
    public boolean shouldShowAlternateOptions() {
      // Only one option per contact is offered.
      return false;
    }
  };

}
