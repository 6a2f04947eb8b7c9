package com.android.email.service.exchange.adapter;

import com.android.email.service.exchange.EasSyncThread;
import com.android.exchange.eas.EasSyncContacts;

/**
 * The Samsung engine's contacts adapter of an account's contacts mailbox, written from its caller
 * (EasProtocolService.deleteAccountPIMData): so far only its wipe, the program's
 * {@link EasSyncContacts#wipeContactsWithServerId} (the account's contacts of that folder taken out of the
 * platform's contacts).
 */
public class ContactsSyncAdapter {
    private final EasSyncThread mService;

    public ContactsSyncAdapter(EasSyncThread service) {
        mService = service;
    }

    /** Deletes the contacts that came from this mailbox. */
    public void wipe() {
        EasSyncContacts.wipeContactsWithServerId(mService.mContext, mService.mAccount.mEmailAddress,
                mService.mMailbox.mServerId);
    }
}
