package com.amazon.pim.calendar.model;

/**
 * Stand-in for the Amazon calendar application's calendar model (the device platform's calendar app, served by no
 * registry): one calendar of the platform's calendar provider, as the settings' colour screen lists it (its id,
 * display name, colour, whether it is its account's default, and the account's name and type).
 */
public class Calendar {
    public long mId;
    public String mDisplayName;
    public int mColor;
    public boolean mIsDefault;
    public String mAccountName;
    public String mAccountType;
}
