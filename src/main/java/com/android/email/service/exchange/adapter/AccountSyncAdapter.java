package com.android.email.service.exchange.adapter;

import com.android.email.service.exchange.EasSyncThread;

/**
 * Written from its caller (the engine's account check, ValidationService): the account-level adapter of a sync
 * thread, which syncs no collection; the account's folder list is read through it ({@link FolderSyncParser}).
 */
public class AccountSyncAdapter {
    public final EasSyncThread service;

    public AccountSyncAdapter(EasSyncThread service) {
        this.service = service;
    }
}
