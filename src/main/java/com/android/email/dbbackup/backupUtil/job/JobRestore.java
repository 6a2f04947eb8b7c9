/*
 * Restores a backup zip into the data root in stages, as a Job whose hooks return 0 or the result
 * of sendError. onIsExist extracts DATALIST.ls from the zip and parses it into mRestoreList, which
 * every later hook reads. onVerifyData checks that each listed hash has a zip entry, and
 * onVerfiyMemory checks internal space. onJob rebuilds the tree under mTempRoot, extracting each
 * file through the app files directory, and onPostJob then moves that tree into mDataRoot and
 * clears the temp root. Each path built from a list entry is checked with isInside so it cannot
 * resolve outside its root.
 */
package com.android.email.dbbackup.backupUtil.job;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import com.android.email.dbbackup.backupUtil.cmd.CommandLine;
import com.android.email.dbbackup.backupUtil.file.FileUtil;
import com.android.email.dbbackup.backupUtil.filelist.FileList;
import com.android.email.dbbackup.backupUtil.filelist.FileListImport;
import com.android.email.dbbackup.backupUtil.filelist.Node;
import com.android.email.dbbackup.backupUtil.zip.UnzipHelper;
import com.android.email.service.MailService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipFile;

public class JobRestore extends Job {

    private static String LOG_TAG = "JobRestore";

    private FileList mRestoreList;
    Context mContext;

    public JobRestore(Context context, int storage) {
        super(context, storage);
        mContext = context;
    }

    @Override
    int myType() {
        return 1;
    }

    @Override
    protected int onStart() {

        // do nothing, after onPrepare
        return 0;
    }

    @Override
    protected int onPrepare() {

        // Check external is availbale
        if (!FileUtil.isExternalAvailable()) {
            return sendError(11);
        }

        return super.onPrepare();

    }

    @Override
    protected int onIsExist() {

        if (!getZipFile().exists()) {
            return sendError(12);
        }

        if (!getZipFile().canRead()) {
            return sendError(19);
        }

        /*
         * Loading file list
         */
        File xmlFilelist = new File(getContext().getFilesDir(), "DATALIST.ls");
        try {
            // A stale copy is removed first, so the exists check after extraction succeeds only if
            // this zip really contained the list.
            if (xmlFilelist.exists()) {
                xmlFilelist.delete();
            }
            UnzipHelper.extractPublicFiles(getZipFile().getPath(), xmlFilelist, xmlFilelist.getName(), null);

            if (xmlFilelist.exists()) {

                mRestoreList = FileListImport.fromXml(xmlFilelist);

                // The extracted list is deleted right after parsing. A null list, or a list
                // without a model, fails with the same error as a missing list.
                xmlFilelist.delete();

                if (mRestoreList == null) {
                    return sendError(13);
                }

                String model = mRestoreList.getModel();
                if (model == null) {
                    return sendError(13);
                }
            } else {
                return sendError(13);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return sendError(13);
        }

        return super.onIsExist();
    }


    @Override
    protected int onVerifyData() {
        // Every listed file must have a hash entry inside the zip
        try {
            ZipFile zipFile = new ZipFile(getZipFile());

            ArrayList<Node> files = mRestoreList.nodeFiles();

            if (files.size() > 0) {
                for (Node node : files) {
                    if (node.mHash == null) {
                        zipFile.close();
                        return sendError(13);
                    }

                    // The zip entry name is the node's hash taken as a path. Entries are looked up
                    // without being read, so this only proves they are present.
                    File src = new File(node.mHash);

                    if (zipFile.getEntry(src.getPath()) == null) {
                        zipFile.close();
                        return sendError(13);
                    }
                }
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
            return sendError(13);
        }

        return super.onVerifyData();
    }

    @Override
    protected int onVerfiyMemory() {

        long biggest_size = mRestoreList.sizeBig();

        if (biggest_size == 0) {
            return sendError(12);
        }

        long available_size = FileUtil.getInternalAvailableSize();

        // Space held by the current data under the backup filter is counted as available, since
        // the restored files overwrite it.
        long stored_size = FileUtil.sizeDir(mDataRoot, mBackupFilter);

        long total_size = mRestoreList.sizeAll();

        /*
         *
         * 保留空间检查
         */
        if (total_size <= 0) {
            return sendError(12);
        }
        // Requires room for the largest file staged in the files directory, plus the whole tree in
        // the temp root, plus a 10 MiB margin. For example, a 5 MiB largest file and a 50 MiB
        // total need 65 MiB, which passes with 40 MiB free and 30 MiB stored.
        if (biggest_size + total_size + 10485760L > available_size
                + stored_size) {
            return sendError(15);
        }

        return super.onVerfiyMemory();
    }

    @Override
    protected int onClear() {
        return super.onClear();
    }

    @Override
    protected int onJob() {

        /* Clear temp dir */
        FileUtil.rmDir(mTempRoot, null, true);
        /* Make directories */
        FileUtil.mkDir(mTempRoot, "0771");

        // Directories are created before files so each file's parent already exists; each
        // directory is the node's parent path joined with its name under the temp root.
        ArrayList<Node> dirs = mRestoreList.nodeDirs();

        if (dirs.size() > 0) {

            for (Node node : dirs) {

                String dirPath = node.mName;
                File dir = new File(new File(mTempRoot, node.mParent), dirPath);

                if (!isInside(new File(mTempRoot, ""), dir)) {
                    return sendError(13);
                }

                if (!dir.exists()) {
                    FileUtil.mkDir(dir, node.mMode);
                }

            }
        }

        /*
         * extract files
         */
        ArrayList<Node> files = mRestoreList.nodeFiles();

        mCount = 0;
        if (files.size() > 0) {

            mTotal = files.size() * 2; // extract + copy

            for (Node node : files) {

                // Each file is extracted from the zip entry named by its hash into the files
                // directory under its plain name. It is then copied into the temp tree with the
                // node's mode, and the intermediate copy is removed.
                File entry_name = new File(node.mHash);
                File out_name = new File(getContext().getFilesDir(), node.mName);

                if (!isInside(getContext().getFilesDir(), out_name)) {
                    return sendError(13);
                }

                try {
                    UnzipHelper.extractPublicFiles(getZipFile().getPath(), out_name, entry_name.getPath(), myProgressCb);
                } catch (IOException e) {
                    e.printStackTrace();
                    return sendError(18);
                }
                mCount++;
                int progress = mCount * 100 / mTotal;
                sendProgress(progress);

                if (!out_name.exists()) {
                    return sendError(18);
                }


                File destFile = new File(new File(mTempRoot, node.mParent), node.mName);

                if (!isInside(new File(mTempRoot, ""), destFile)) {
                    out_name.delete();
                    return sendError(13);
                }

                FileUtil.copyFile(out_name, destFile, node.mMode, myProgressCb);
                out_name.delete();

                if (destFile.exists()) {
                    mCount++;
                    progress = mCount * 100 / mTotal;
                    sendProgress(progress);
                } else {
                    return sendError(18);
                }
            }

        }

        return 0;
    }

    @Override
    protected int onPostJob() {

        // The directory tree is recreated under the data root first, with the same containment
        // check and modes used for the temp root.
        ArrayList<Node> dirs = mRestoreList.nodeDirs();
        if (dirs.size() > 0) {
            for (Node node : dirs) {

                File dir = new File(new File(mDataRoot, node.mParent), node.mName);

                if (!isInside(new File(mDataRoot, ""), dir)) {
                    return sendError(13);
                }

                if (!dir.exists()) {
                    FileUtil.mkDir(dir, node.mMode);
                }
            }
        }

        ArrayList<Node> files = mRestoreList.nodeFiles();
        boolean dbWal = false;

        if (files.size() > 0) {

            for (Node node : files) {

                File src = new File(new File(mTempRoot, node.mParent), node.mName);
                File des = new File(new File(mDataRoot, node.mParent), node.mName);

                if (!isInside(new File(mTempRoot, ""), src) || !isInside(new File(mDataRoot, ""), des)) {
                    return sendError(13);
                }

                // WAL and shared-memory files of EmailProvider.db are skipped before any other
                // handling, so they are not restored.
                if (des.getName().endsWith("EmailProvider.db-wal") || des.getName().endsWith("EmailProvider.db-shm")) {
                    continue;
                }
                // Only the first file whose name contains EmailProviderBody.db triggers this. Its
                // path up to the last dot (for example, .../EmailProviderBody from
                // .../EmailProviderBody.db) gets .db-wal, .db-shm and .db-journal appended, and
                // those files in the data root are deleted, so old sidecar files are not paired
                // with the restored database.
                if (!dbWal && des.getName().contains("EmailProviderBody.db")) {
                    dbWal = true;
                    String filepath = des.getAbsolutePath();
                    int index = filepath.lastIndexOf(".");
                    filepath = filepath.substring(0, index); // 去掉后缀的路径
                    new File(filepath + ".db-wal").delete();
                    new File(filepath + ".db-shm").delete();
                    new File(filepath + ".db-journal").delete();
                }

                // A file ending in EmailProvider.db is copied with cp, which leaves the temp copy
                // for the final rmDir, while every other file is moved with mv. A failed command
                // aborts with an error.
                if (des.getName().endsWith("EmailProvider.db") || des.getName().endsWith("EmailProvider.db-wal")
                        || des.getName().endsWith("EmailProvider.db-shm")) {
                    if (!CommandLine.exec(new String[] {
                            "cp", src.getPath(), des.getPath()
                    }, 0)) {
                        return sendError(18);
                    }
                    continue;
                }

                if (!CommandLine.exec(new String[] {
                        "mv", src.getPath(), des.getPath()
                }, 0)) {
                    return sendError(18);
                }
            }
        }

        // Removes the temp root, including any copies that cp left behind.
        FileUtil.rmDir(mTempRoot, null, true);

        return super.onPostJob();
    }

    /**
     * Registers each provider account with the account manager, enabling sync unless its interval
     * is CHECK_INTERVAL_NEVER, and pauses 300 ms between accounts. A null account list does
     * nothing.
     */
    void syncEmailAccount() {
        ArrayList<com.android.emailcommon.provider.Account> accountsAll =
                com.android.emailcommon.provider.Account.getAllAccountList(mContext);
        if (accountsAll != null) {
            for (com.android.emailcommon.provider.Account accout : accountsAll) {
                MailService.setupAccountManagerAccount(mContext, accout,
                        (accout.mSyncInterval != com.android.emailcommon.provider.Account.CHECK_INTERVAL_NEVER) ? true : false, false, false, mAccountManagerCallback);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Passed to every setupAccountManagerAccount call in syncEmailAccount.
     */
    AccountManagerCallback<Bundle> mAccountManagerCallback = new AccountManagerCallback<Bundle>() {

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Context context = getContext();
            Account[] exchangeAccounts = AccountManager.get(context).getAccountsByType("com.android.exchange");
            int exchangeCount = exchangeAccounts.length;
            int emailCount = AccountManager.get(context).getAccountsByType("com.android.email").length;
            ArrayList<com.android.emailcommon.provider.Account> emailAccounts =
                    com.android.emailcommon.provider.Account.getAllAccountList(context);
            emailAccounts.size();
        }
    };

    /**
     * Resolves both paths canonically, which removes .. segments and follows symbolic links. It
     * then accepts the base itself, or anything under the base plus a separator, so /a/tmp2 is not
     * taken as inside /a/tmp. A path that cannot be resolved counts as outside.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onRecovery() {
        // Recovery clears only the temp root; files already moved into the data root stay as they
        // are.
        FileUtil.rmDir(mTempRoot, null, true);
    }

    @Override
    protected int onComplete() {

        // Accounts are re-registered after the restored data is in place.
        syncEmailAccount();

        return 0;
    }

}
