/*
 * Base for a move-to-folder dialog of which only one runs at a time. A static flag blocks
 * createWithTag, which then returns null, from loadFolders until the dialog is dismissed, or until
 * loading ends on a finishing activity. show runs a background task that calls the subclass's
 * loadFolderData, then builds the dialog from the shared builder on the main thread and shows it.
 * A click on a folder item calls onFolderPicked, passes the item's folder to the listener and
 * clears it. Dismissal then resets the flag and reports a cancel only if a listener is still set.
 * Static helpers convert the program's account and folder rows to the SDK rows the dialog uses.
 */
package com.velberia.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.velberia.email.EmailApplication;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.mail.utils.MailTracker;
import com.velberia.mailstat.EventId;

import com.velberia.log.utils.LogTag;
import logging.Logger2;

import java.util.Collection;

import miuix.appcompat.app.AlertDialog;

// 移动文件夹弹框
public abstract class FolderSelectionDialog implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {
    protected static final String TAG = LogTag.getTag();
    /**
     * Static, so it is shared by every instance; it is true from loadFolders until onDismissed,
     * and a dialog created but never loaded does not set it.
     */
    private static boolean showing = false;

    protected final Context context;
    protected final Collection folders;
    protected final boolean singleSelection;
    protected final Account2 account;
    protected final AlertDialog.Builder builder;
    protected final Folder2 folder;
    protected final FolderAdapter adapter;
    /**
     * One AsyncTask per dialog, and an AsyncTask may run only once, so show or loadFolders can be
     * called at most once on an instance.
     */
    protected final FolderLoadTask loader;
    public AlertDialog dialog;
    protected OnFolderSelectListener listener;

    protected FolderSelectionDialog(Context context, Account2 account,
            Collection folders, boolean singleSelection, Folder2 folder) {
        this.folders = folders;
        this.singleSelection = singleSelection;
        AlertDialog.Builder mainBuilder = new AlertDialog.Builder(context);
        // The cancel button reports a negative position to onClick, which ignores it; the cancel
        // reaches the listener through onDismiss instead.
        mainBuilder.setNegativeButton(R.string.cancel, this);

        this.account = account;
        this.builder = mainBuilder;
        this.folder = folder;
        this.adapter = new FolderAdapter();

        this.loader = new FolderLoadTask(context);
        this.context = context;
    }

    public static FolderSelectionDialog create(Context context, Account2 account,
            Collection folders, boolean singleSelection, Folder2 folder) {
        return createWithTag(context, account, folders, singleSelection, folder, EventId.DEFAULT_TAG);
    }

    public static FolderSelectionDialog createWithTag(Context context, Account2 account,
            Collection folders, boolean singleSelection, Folder2 folder, String tag) {

        if (showing){
            return null;
        }

        return new SimpleFolderSelectionDialog(context, account, folders, singleSelection, folder, tag);
    }

    public static void onDismissed() {
        Logger2.log(TAG, "Folder Selection dialog dismissed");
        showing = false;
    }

    protected abstract void onFolderPicked(int position);

    public void setListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    public void loadFolders() {
        showing = true;
        // The thread pool executor lets the folder load run alongside other AsyncTasks instead of
        // queuing behind them.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void showDialog() {
        dialog.show();
        // dialog is null until onFoldersLoaded creates it, so this must only run after loading.
        dialog.setOnDismissListener(this);
    }

    protected abstract void loadFolderData(Context context);

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // Negative positions are the dialog's buttons, such as cancel at BUTTON_NEGATIVE, not list
        // items.
        if (position < 0) {
            return;
        }
        MailTracker.traceBegin("move_email", "move_email", "Total count " + folders.size());
        onFolderPicked(position);
        // 选择文件夹后
        if (listener != null) {
            // Only FolderItem entries are reported to the listener; any other item reaches
            // onFolderPicked alone.
            Object item = adapter.getItem(position);
            if (item instanceof FolderList.FolderItem) {
                listener.onFolderSelected(((FolderList.FolderItem) item).getFolder());
            }
            // Clearing the listener after a pick stops onDismiss from also reporting a cancel.
            setListener(null);
        }
        MailTracker.traceEnd("move_email", "move_email", "Total count " + folders.size());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog != null) {
            this.dialog.setOnDismissListener(null);
        }
        // The flag is cleared before the listener runs, so a listener may open a new dialog at
        // once.
        onDismissed();
        if (listener != null) {
            listener.onSelectionCancelled();
        }
    }

    public interface OnFolderSelectListener {
        /** The picked folder; unless overridden, handed on as the program's folder row of the same mailbox. */
        default void onFolderSelected(Folder2 folder) {
            // Converts by id, so the program's folder is looked up again; implementers override
            // whichever of the two forms they need.
            onFolderSelected(AttachmentUtils.getFolder(EmailApplication.getInstance(), folder.getId()));
        }

        /** The picked folder as the program's folder row (the chat and conversation controllers' form). */
        default void onFolderSelected(Folder folder) {
        }

        // 取消选择
        default void onSelectionCancelled() {
            // Passes on to onCanceled, so implementers may override either cancel form.
            onCanceled();
        }

        /** The dialog closed without a pick (the chat and conversation controllers' form). */
        default void onCanceled() {
        }
    }

    /**
     * The move dialog for the program's account and folder rows (the chat and conversation controllers' form):
     * the SDK rows the dialog lists by, with the default tag; null while another dialog runs.
     */
    public static FolderSelectionDialog getInstance(Context context, Account account,
            Collection folders, boolean singleSelection, Folder folder) {
        return create(context, toSdkAccount(account), folders, singleSelection, toSdkFolder(folder));
    }

    /** The move dialog for the program's rows with the tag its events are counted under (the list's bottom bar). */
    public static FolderSelectionDialog getInstance(Context context, Account account,
            Collection folders, boolean singleSelection, Folder folder, String tag) {
        return createWithTag(context, toSdkAccount(account), folders, singleSelection, toSdkFolder(folder), tag);
    }

    /** The SDK folder row of a program folder: its id, name, type and account. */
    public static Folder2 toSdkFolder(Folder folder) {
        if (folder == null) {
            return null;
        }
        // The program's mailbox type is mapped to the SDK folder type; the id and account key are
        // copied as they are.
        Folder2 folder2 = new Folder2(folder.name, Folder2.typeFromMailboxType(folder.type));
        folder2.setId(folder.id);
        folder2.setAccountId(folder.accountKey);
        return folder2;
    }

    /** The SDK account row of a program account: its address, id, name, uri and virtual-account type. */
    public static Account2 toSdkAccount(Account account) {
        if (account == null) {
            return null;
        }
        Account2 account2 = new Account2(account.getEmailAddress());
        account2.setId(account.accountKey());
        account2.setName(account.displayName);
        // A null uri leaves the SDK account without one instead of parsing a missing value.
        if (account.uri != null) {
            account2.setUri(Uri2.Companion.parse(account.uri.toString()));
        }
        account2.setDisplayAccountType(account.isVirtualAccount());
        return account2;
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        setListener(listener);
    }

    /** Loads the folders, then shows the dialog. */
    public void show() {
        loadFolders();
    }

    // 加载文件夹线程，onFoldersLoaded调用UI
    private class FolderLoadTask extends AsyncTask<Void, Void, Void> {

        private final Context context;

        private FolderLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadFolderData(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onFoldersLoaded(result);
        }

        protected void onFoldersLoaded(Void result) {
            // A context that is not an Activity always shows the dialog.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    // A finishing activity gets no dialog; the flag is cleared so later dialogs
                    // can open, but the listener is not told.
                    onDismissed();
                    return;
                }
            }
            // Created only now, on the main thread, after the subclass's loadFolderData has run.
            dialog = builder.create();
            showDialog();
        }
    }
}
