/*
 * Backs up the files named in a file list into a single zip, as a Job whose overridden hooks each
 * return 0 or the result of sendError. onPrepare clears the temp directory, onVerifyList reads the
 * list from the data root through the backup filter, onVerfiyMemory checks free space, and onJob
 * writes the archive. The list loaded by onVerifyList is kept in mBackupList and read by the later
 * hooks, so they depend on it having run first.
 */
package com.android.email.dbbackup.backupUtil.job;

import android.content.Context;

import com.android.email.dbbackup.backupUtil.file.FileUtil;
import com.android.email.dbbackup.backupUtil.filelist.FileList;
import com.android.email.dbbackup.backupUtil.filelist.FileListExport;
import com.android.email.dbbackup.backupUtil.filelist.FileListImport;
import com.android.email.dbbackup.backupUtil.filelist.Node;
import com.android.email.dbbackup.backupUtil.zip.ZipHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class JobBackup extends Job {

    static String LOG_TAG = "JobBackup";

    private FileList mBackupList;

    public JobBackup(Context context, int storage) {
        super(context, storage);
    }

    @Override
    int myType() {
        return 0;
    }

    @Override
    protected int onStart() {

        // do nothing, int onPrepare
        return 0;
    }

    @Override
    protected int onPrepare() {

        // Check external is availbale
        // Clear temp dir file
        if (!FileUtil.isExternalAvailable()) {
            return sendError(11);
        } else {
            FileUtil.rmDir(mTempRoot, null, true);

            return super.onPrepare();
        }
    }

    @Override
    protected int onIsExist() {

        return super.onIsExist();
    }

    @Override
    protected int onVerifyList() {

        // Import file list
        // Check list if null
        FileList filelist = FileListImport.fromFile(mDataRoot, mBackupFilter, mVersion);

        if (filelist == null) {
            return sendError(17);
        }

        mBackupList = filelist;
        return super.onVerifyList();
    }

    @Override
    protected int onVerfiyMemory() {

        // sizeBig is the largest single file. It is checked against internal space because each
        // file is first copied whole into the app files directory before it is zipped. A result of
        // zero is treated as an error.
        long biggest_size = mBackupList.sizeBig();

        if (biggest_size == 0) {
            return sendError(12);
        }
        long available_size = FileUtil.getInternalAvailableSize();
        // Both space checks keep a 10485760-byte (10 MiB) margin; for example, a 4 MiB largest
        // file needs at least 14 MiB free internally.
        if (available_size < biggest_size + 10485760L) {
            return sendError(15);
        }

        long total_size = mBackupList.sizeAll();

        available_size = FileUtil.getExternalAvailableSize();

        // The total size of all listed files must fit in external free space, plus the same
        // margin.
        if (available_size < total_size + 10485760L) {
            return sendError(16);
        }

        return super.onVerfiyMemory();
    }

    @Override
    protected int onVerifyData() {

        return super.onVerifyData();
    }

    @Override
    protected int onJob() {

        // mkdirs creates the zip's parent directories and, as a side effect, a directory at the
        // zip path itself; the following delete removes that empty directory, or an old zip left
        // there, so a fresh file can be created.
        getZipFile().mkdirs();
        if (getZipFile().exists()) {
            getZipFile().delete();
        }

        ZipHelper zip = new ZipHelper(getZipFile());
        if (!zip.valid()) {
            return sendError(18);
        }

        ArrayList<Node> files = mBackupList.nodeFiles();

        mCount = 0;
        if (files.size() > 0) {

            // Each file counts twice toward progress, once for the copy and once for the zip add;
            // with 3 files mTotal is 6, and the first copy reports 1*100/6 = 16.
            mTotal = files.size() * 2;

            for (Node file : files) {

                File src = new File(file.mPath);
                // The staged copy is named by the node's hash, which is the name the restore job
                // looks entries up by.
                File dest = new File(getContext().getFilesDir(), file.mHash);

                // A missing source, or one whose length differs from the size recorded in the
                // list, stops the backup.
                if (!src.exists() || src.length() != file.size()) {
                    zip.close();
                    return sendError(20);
                }

                FileUtil.copyFile(src, dest, null, myProgressCb);

                if (!dest.exists()) {
                    zip.close();
                    return sendError(18);
                }

                mCount++;
                int progress = mCount * 100 / mTotal;
                sendProgress(progress);

                if (zip.add(null, dest, myProgressCb)) {
                    // The staged copy is deleted whether or not the add succeeded, so staged
                    // copies do not accumulate in the files directory.
                    dest.delete();
                    mCount++;
                    progress = mCount * 100 / mTotal;
                    sendProgress(progress);
                } else {
                    dest.delete();
                    zip.close();
                    return sendError(18);
                }
            }
        }

        // The list itself is serialized last and stored in the zip as DATALIST.ls, the name the
        // restore job extracts to rebuild the list.
        String xmllist = FileListExport.toXml(mBackupList);

        if (xmllist == null) {
            zip.close();
            return sendError(18);
        }

        File xmlFilelist = new File(getContext().getFilesDir(), "DATALIST.ls");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(xmlFilelist);

            try {
                fos.write(xmllist.getBytes());
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                zip.close();
                return sendError(18);
            }

        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            zip.close();
            return sendError(18);
        }

        if (!xmlFilelist.exists()) {
            zip.close();
            getZipFile().delete();
            return sendError(18);
        } else {
            if (!zip.add(null, xmlFilelist, null)) {
                xmlFilelist.delete();
                zip.close();
                getZipFile().delete();
                return sendError(18);
            }
        }

        // The local XML copy is needed only until it has been added to the archive.
        xmlFilelist.delete();

        // A failed close is handled like a failed write, and the partial zip is removed.
        if (!zip.close()) {
            getZipFile().delete();
            return sendError(18);
        }

        return 0;
    }

    @Override
    protected void onRecovery() {

    }

    @Override
    protected int onComplete() {

        return 0;
    }

}
