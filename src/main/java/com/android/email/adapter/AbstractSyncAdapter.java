/*
 * Base for Exchange sync adapters. The constructor copies the mailbox, context and account out of
 * the EasSyncService it is given, so the service must already hold them. Every adapter built from
 * the same service shares that service's counter and log. Subclasses supply request writing,
 * response parsing and the lifecycle hooks. This class keeps the mailbox's sync key and writes the
 * common options block.
 */
package com.android.email.adapter;

import android.content.ContentResolver;
import android.content.Context;

import com.android.exchange.CommandStatusException;
import com.android.email.EasSyncService;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

import java.io.IOException;
import java.io.InputStream;
import com.android.exchange.adapter.Serializer;

public abstract class AbstractSyncAdapter {
    public final android.accounts.Account androidAccount;
    public final ContentResolver resolver;
    public Context context;
    public Mailbox mailbox;
    public Account account;
    public EasSyncService service;
    protected boolean stopped = false;

    public AbstractSyncAdapter(EasSyncService _service) {
        service = _service;
        mailbox = service.mailbox;
        context = service.context;
        account = service.account;
        // Built from the account's email address with account type com.android.exchange, and fixed
        // for the adapter's lifetime, like the resolver.
        androidAccount = new android.accounts.Account(account.mEmailAddress, "com.android.exchange");
        resolver = context.getContentResolver();
    }

    public String getSyncKey() throws IOException {
        // A missing sync key starts over from "0"
        if ((mailbox.mSyncKey == null) || (mailbox.mSyncKey.length() == 0)) {
            log("Reset SyncKey to 0");
            // Writing the reset back to the mailbox means later calls return "0" without logging
            // again.
            mailbox.mSyncKey = "0";
        }
        return mailbox.mSyncKey;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void incrementCounter() {
        service.counter++;
    }

    public abstract boolean parseResponse(final InputStream is) throws IOException, CommandStatusException;

    public abstract void onSyncStart();

    public abstract boolean writeRequest(Serializer s) throws IOException;

    public abstract boolean shouldSync();

    public abstract String getCollectionName();

    public boolean hasPendingChanges() {
        return false;
    }

    public abstract void writeSyncCommands(final Double protocolVersion, Serializer s) throws IOException;

    protected void writeOptions(final Double protocolVersion, final String className, final Serializer s) throws IOException {
        s.tag(30);
        s.tag(19);
        s.data(21, "4");
        s.start(23);
        if (className != null) {
            s.data(24, className);
        }

        // Example: version 14.0 takes this branch and writes the nested block holding "1" and
        // 102400, while version 2.5 writes only the single value "7".
        if (protocolVersion >= 12.0) {
            s.start(1093);
            s.data(1094, "1");
            s.data(1095, String.valueOf(102400));
            s.end();
        } else {
            s.data(25, "7");
        }
        s.end();
    }

    public void setSyncKey(final String syncKey, final boolean syncLookback) throws IOException {
        // Only the key is stored on the mailbox; this base version leaves syncLookback unused.
        mailbox.mSyncKey = syncKey;
    }

    public abstract void cleanup();

    public void log(final String ...args) {
        service.log(args);
    }
}
