/*
 * Checks whether an account's outbox holds conversations with a syncServerId set and broadcasts a
 * toast-bar status for that account. It uses two loaders chained by id: loader 10 finds the outbox
 * Folder in the background, and its callback then starts loader 9, which queries that folder's
 * conversations. setFolder must supply the current folder before message results arrive.
 * gotoOutbox does anything only after loader 10 has found the outbox.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.emailcommon.provider.Mailbox;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.ui.FolderSelector;
import com.android.email.MailAsyncTaskLoader;
import com.velberia.mail.utils.safewrapper.SafeCursorLoader;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

/**
 * 发件箱发送失败逻辑
 */
public class OutboxSendFailController {

    private ControllableActivity mActivity;

    /**
     * 当前所在的文件夹
     */
    private Folder mFolder;
    private Account mAccount;

    /**
     * 发件箱文件夹，未加载到时为null
     */
    private Folder mOutboxFolder;

    private Context mContext;

    public OutboxSendFailController(ControllableActivity activity, Context context) {
        mActivity = activity;
        mContext = context;
    }

    /**
     * A single callbacks instance serves loader 9 every time it is started.
     */
    private final MessageLoaderCallbacks mMessageLoaderCallbacks = new MessageLoaderCallbacks();

    public void loadOutboxRemindLoader(Account account) {
        mAccount = account;
        // Virtual accounts start no loaders, although mAccount is still replaced.
        if (mAccount.isVirtualAccount()) {//虚拟账户
            return;
        }
        final LoaderManager lm = mActivity.getLoaderManagerX();
        final Loader<Folder> loader = lm.getLoader(10);
        final Loader<Cursor> messageLoader = lm.getLoader(9);
        // The chain starts only when neither loader exists, so calling this again while loading
        // does nothing.
        if (loader == null && (messageLoader == null)) {
            lm.initLoader(10, Bundle.EMPTY,
                    new LoaderManager.LoaderCallbacks<Folder>() {
                        @Override
                        public Loader<Folder> onCreateLoader(int id, Bundle args) {
                            return new OutboxSendFailLoader(
                                    mContext, mAccount);
                        }

                        @Override
                        public void onLoadFinished(
                                Loader<Folder> loader, Folder folders) {
                            if (folders != null) {
                                // A null result leaves mOutboxFolder unchanged and does not start
                                // loader 9.
                                mOutboxFolder = folders;
                                Loader<Object> messageLoader = lm.getLoader(9);
                                if (messageLoader == null) {
                                    lm.initLoader(9, Bundle.EMPTY, mMessageLoaderCallbacks);
                                }
                            }
                            final Loader<Folder> unloader =
                                    lm.getLoader(10);
                            if (unloader != null) {
                                // The folder loader is destroyed after one result, so a later
                                // loadOutboxRemindLoader can start the chain again once loader 9
                                // is also gone.
                                lm.destroyLoader(10);//销毁当前loader
                            }
                        }

                        @Override
                        public void onLoaderReset(Loader<Folder> loader) {
                        }
                    });
        }
    }

    /**
     * Only loader 9 is destroyed here; loader 10 removes itself after delivering.
     */
    public void destoryOutboxRemindLoader() {
        final LoaderManager lm = mActivity.getLoaderManagerX();
        final Loader<Cursor> loader = lm.getLoader(9);
        if (loader != null) {
            lm.destroyLoader(9);
        }
    }

    private class MessageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            // Returns null for any other id, or before the outbox folder is known.
            if (id != 9) {
                return null;
            }
            if (mOutboxFolder == null) {
                return null;
            }
            return new SafeCursorLoader(mContext, mOutboxFolder.conversationListUri,
                    UIProvider.CONVERSATION_PROJECTION, "syncServerId is not null ", null, null);//查询条件，syncServerId不为空
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            // mFolder is dereferenced here, so setFolder must have been called first. Nothing is
            // broadcast while the current folder is the outbox.
            if (loader.getId() == 9 && data != null) {
                // 如果当前就在发件箱,不通知toast
                if (mAccount != null && !mFolder.isOutbox()) {
                    // Example: 2 matching rows broadcast false and 0 rows broadcast true, both
                    // with 80 and the account key.
                    if(data.getCount()>0){
                        ToastHelper.sendToastBarStatusBroadcast(false, 80, mAccount.accountKey());
                    }else{
                        ToastHelper.sendToastBarStatusBroadcast(true, 80, mAccount.accountKey());
                    }

                }

            }

        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
        }
    }

    public void setFolder(Folder folder) {
        mFolder = folder;
    }

    /**
     * 跳转到发件箱
     */
    public void gotoOutbox() {
        // Does nothing until the outbox has been found, or when the activity has no folder
        // selector.
        if (mOutboxFolder != null) {
            // go to the folder
            FolderSelector folderSelector = mActivity.getFolderSelector();
            if (folderSelector != null) {
                folderSelector.selectFolder(mOutboxFolder);
            }
        }
    }

    /**
     * Loads the outbox folder of the account.
     */
    public static class OutboxSendFailLoader extends MailAsyncTaskLoader<Folder> {
        private Account mAccount;

        public OutboxSendFailLoader(Context context, Account account) {
            super(context);
            mAccount = account;
        }

        @Override
        public Folder loadInBackground() {
            // When the account has no outbox mailbox the result is null, which the folder callback
            // ignores.
            Mailbox mailbox = Mailbox.restoreMailboxOfType(getContext(), mAccount.accountKey(), Mailbox.TYPE_OUTBOX);//查询发件箱
            if (mailbox == null) {
                return null;
            }
            final Cursor cursor = getContext().getContentResolver().query(
                    EmailProvider.uiUri("uifolder", mailbox.mId), UIProvider.FOLDERS_PROJECTION,
                    null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                // Only the first row is read, and the cursor is closed in finally even when a
                // Folder is returned.
                if (cursor.moveToFirst()) {
                    return new Folder(cursor);

                }

            } finally {
                cursor.close();
            }

            return null;
        }

        @Override
        protected void releaseResult(Folder result) {

        }

    }


}
