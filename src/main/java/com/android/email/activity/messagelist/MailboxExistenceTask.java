package com.android.email.activity.messagelist;

import android.os.AsyncTask;

import com.android.emailcommon.provider.Mailbox;

/**
 * Falls back to the default mailbox when mailboxId no longer exists. folderWatcher and mailboxId
 * must be set before execute.
 */
class MailboxExistenceTask extends AsyncTask<Void, Void, Boolean> {
    FolderWatcher folderWatcher;
    long mailboxId;
    
    /**
     * Called on background thread and checks whether the mailbox still exists.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Mailbox m = Mailbox.restoreMailboxWithId(folderWatcher.mContext, mailboxId);
        
        return m != null;
    }

    /**
     * When the mailbox is gone, this method moves to the default mailbox
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // When the mailbox exists, nothing happens.
        if(!result)
            folderWatcher.changeToDefaultMailbox();
    }
}
