/*
 * Parser callback that keeps only the last vCard entry created. After one card is parsed, its
 * entry can be read back, or null if none was created.
 */
package com.amazon.syncadapter;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryHandler;

public class VCardEntryGetter implements VCardEntryHandler {
    private VCardEntry mVCardEntry = null;
    @Override
    public void onStart() {}

    @Override
    public void onEnd() {}

    @Override
    public void onEntryCreated(VCardEntry ev) {
        mVCardEntry = ev;
    }

    public VCardEntry getVCardEntry() {
        return mVCardEntry;
    }
}
