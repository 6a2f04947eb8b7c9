package com.android.email.service.exchange.adapter;

import com.android.exchange.CommandStatusException;
import com.android.exchange.eas.EasFolderSync;

import java.io.IOException;
import java.io.InputStream;

/**
 * Written from its caller (the engine's account check, ValidationService): the answer to FolderSync, read by the
 * program's own folder sync ({@link EasFolderSync#handleResponse(InputStream)}) for the thread's account: a saved
 * account's mailboxes follow the server's folders and it keeps the new sync key; a status other than OK is the
 * command's failure (a server that wants provisioning first answers so).
 */
public class FolderSyncParser {
    private final InputStream in;
    private final AccountSyncAdapter adapter;
    /** Whether this FolderSync follows a provisioning (the check's second try); it is read the same way. */
    private final boolean inProvisionRetry;

    public FolderSyncParser(InputStream in, AccountSyncAdapter adapter, boolean inProvisionRetry) {
        this.in = in;
        this.adapter = adapter;
        this.inProvisionRetry = inProvisionRetry;
    }

    public boolean parse() throws IOException, CommandStatusException {
        return new EasFolderSync(adapter.service.mContext, adapter.service.mAccount).handleResponse(in)
                == EasFolderSync.RESULT_OK;
    }
}
