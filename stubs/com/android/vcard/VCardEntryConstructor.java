package com.android.vcard;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android vCard library's entry constructor (no registry serves the library): makes a VCardEntry
 * of the account from each entry read and hands it to its handlers.
 */
public class VCardEntryConstructor implements VCardInterpreter {
    private final int mVCardType;
    private final Account mAccount;
    private final List<VCardEntryHandler> mHandlers = new ArrayList<VCardEntryHandler>();
    private VCardEntry mCurrent;

    public VCardEntryConstructor(int vcardType, Account account) {
        mVCardType = vcardType;
        mAccount = account;
    }

    public void addEntryHandler(VCardEntryHandler handler) {
        mHandlers.add(handler);
    }

    @Override
    public void onEntryStarted() {
        for (VCardEntryHandler handler : mHandlers) {
            handler.onStart();
        }
        mCurrent = new VCardEntry(mVCardType, mAccount);
    }

    @Override
    public void onPropertyCreated(Property property) {
        mCurrent.addProperty(property);
    }

    @Override
    public void onEntryEnded(String rawText) {
        mCurrent.setRawVCardData(rawText);
        for (VCardEntryHandler handler : mHandlers) {
            handler.onEntryCreated(mCurrent);
            handler.onEnd();
        }
    }
}
