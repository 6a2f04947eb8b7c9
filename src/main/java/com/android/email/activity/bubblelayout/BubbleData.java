package com.android.email.activity.bubblelayout;

/**
 * A recipient that a bubble button shows: its address, its name, whether the address is valid
 * and whether it came from the contacts; a subclass refreshes the name from the contacts.
 */
public abstract class BubbleData {
    protected String mAddress;
    protected String mName;
    protected boolean mIsValidAddress;
    protected boolean mIsFromContact;

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public abstract void refreshContactInfo();
}
