/*
 * Bubble data for a typed address not taken from contacts: it is always marked valid, and refresh
 * leaves it unchanged.
 */
package com.android.email.activity.bubblelayout;

public class NewBubbleData extends BubbleData
{
    public NewBubbleData(String aDataAddress, String aDataName)
    {
        mIsValidAddress = true;
        mIsFromContact = false;
        mAddress = aDataAddress;
        mName = aDataName;
    }

    @Override
    public void refreshContactInfo() { }
}
