/*
 * Sends one folder create, delete or rename command to the Exchange server, chosen by the
 * request's folderType, and reports progress through the EasService callback. execute writes the
 * command with a Serializer and posts it through the shared EasSyncService. On a 200 response with
 * a body, FolderSyncParser parses the reply against the same FolderRequest. For delete and rename,
 * the request's serverKey and parentServerId are first filled from the stored mailbox so the
 * parser sees them. Status 1 is reported before the work and 0 after success.
 */
package com.android.email.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.os.RemoteException;

import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.email.EasSyncService;
import com.android.exchange.service.EasService;
import com.android.email.FolderRequest;
import com.android.emailcommon.provider.Mailbox;

import java.io.IOException;
import java.io.InputStream;
import com.android.exchange.adapter.Serializer;

/**
 * Class for sending Folder commands to the server.
 */
public class FolderOperations {
    private final EasSyncService service;
    private final FolderRequest request;
    private final Context context;

    public FolderOperations(final EasSyncService service_, final FolderRequest request_) {
        service = service_;
        context = service.context;
        ContentResolver resolver = service.contentResolver;

        request = request_;
    }

    private void reportFolderStatus(final int status) {
        try {
            // A RemoteException from the callback is dropped, so a failed status report never
            // stops the folder command.
            EasService.getCallback().operateFolderStatus(
                    service.account.mId, request.folderId,
                    request.folderName, status, 0);
        } catch (RemoteException e) {
        }
    }

    public boolean execute() {
        reportFolderStatus(1);
        EasResponse resp = null;
        try {
            String cmdName;
            final Serializer s = new Serializer();
            switch (request.folderType) {
                case 1:
                    // Create
                    s.start(467);
                    // Each command starts with the account's sync key; create always sends "0" in
                    // the slot that rename fills with the parent server id.
                    s.data(466, service.account.mSyncKey);
                    s.data(457, "0");
                    s.data(455, request.folderName);
                    s.data(458, "12");
                    s.end();
                    s.done();
                    cmdName = "FolderCreate";
                    break;
                case 2:
                    // Delete
                    Mailbox mailbox = Mailbox.restoreMailboxWithId(context, request.folderId);
                    // Delete and rename need the stored server id, so a missing mailbox ends
                    // execute at once with false, after status 1 and with no later status.
                    if (mailbox == null) {
                        // box does not exist
                        return false;
                    }
                    request.serverKey = mailbox.mServerId;
                    request.parentServerId = mailbox.mParentServerId;

                    s.start(468);
                    s.data(466, service.account.mSyncKey);
                    s.data(456, mailbox.mServerId);
                    s.end();
                    s.done();

                    cmdName = "FolderDelete";
                    break;
                case 3:
                    // Rename
                    mailbox = Mailbox.restoreMailboxWithId(context, request.folderId);
                    if (mailbox == null) {
                        // box does not exist
                        return false;
                    }
                    request.serverKey = mailbox.mServerId;
                    request.parentServerId = mailbox.mParentServerId;

                    s.start(469);
                    s.data(466, service.account.mSyncKey);
                    s.data(456, mailbox.mServerId);
                    // A folder whose parent id is null falls back to "0".
                    s.data(457,
                            mailbox.mParentServerId != null ? mailbox.mParentServerId : "0");
                    s.data(455, request.folderName);
                    s.end();
                    s.done();
                    cmdName = "FolderUpdate";
                    break;
                default:
                    cmdName = null;
                    break;
            }
            resp = service.postCommand(cmdName, s.toByteArray());
            // A non-200 reply becomes an IOException, so it takes the same status-32 path as a
            // network failure.
            if (resp.getStatus() != 200) {
                throw new IOException();
            }
            // An empty body skips parsing but still counts as success and reports 0.
            if (!resp.isEmpty()) {
                InputStream is = resp.getInputStream();
                new FolderSyncParser(is, new AccountSyncAdapter(service), request).parse();
            }
            reportFolderStatus(0);
        } catch (final IOException e) {
            reportFolderStatus(32);
        } catch (final CommandStatusException e) {
            // The parser's command status is mapped to a service status before it is reported.
            reportFolderStatus(CommandStatusException.CommandStatus.toServiceStatus(e.status));
        } finally {
            if (resp != null) {
                // Closing in finally releases the response on every path once postCommand has
                // returned one.
                resp.close();
            }
        }
        return false;
    }
}
