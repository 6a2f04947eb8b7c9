/*
 * For a sync_type of 6, this background work copies a bundled asset database into the app's
 * database directory, passes its path on for processing, and then deletes the copy. The copy step
 * first removes any earlier file at that path and then streams the asset out in 1 KB chunks. An
 * IOException anywhere in the import is printed and ends the import, so the delete step is
 * skipped.
 */
package com.velberia.email.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.SafeJobIntentService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContactSyncCloudService extends SafeJobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }
        int intExtra = intent.getIntExtra("sync_type", -1);
        // Any other value does nothing, including the -1 default for a missing extra.
        if (intExtra == 6) {
            // sync crowd sourcing contacts.
            importCrowdSourcingDb();
        }
    }

    private void importCrowdSourcingDb() {
        try {
            String extraSourcePath = copyDatabaseFromAssets();
            processDatabase(extraSourcePath);
            // This runs only when the copy succeeded. If copying throws, control jumps to the
            // catch and any file written so far stays on disk.
            new File(extraSourcePath).delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void processDatabase(String extraSourcePath) {
        //TODO not implemented yet.
    }

    private String copyDatabaseFromAssets() throws IOException {

        Context con = getApplicationContext();
        String dbPath = con.getDatabasePath("extra_crowd_sourcing.db").getPath();
        if (canOpenUri(con, Uri.parse("file://" + dbPath))) {
            (new File(dbPath)).delete();
        }

        // try-with-resources closes both streams even when a read or a write throws.
        try (InputStream myDbStream = con.getAssets().open("extra_crowd_sourcing.db");
             FileOutputStream myDbStreamWrite = new FileOutputStream(dbPath)) {

            byte[] buffer = new byte[1024];
            int length;

            while ((length = myDbStream.read(buffer)) != -1) {
                myDbStreamWrite.write(buffer, 0, length);
                myDbStreamWrite.flush();
            }
        }

        return dbPath;
    }

    /**
     * Returns true when the Uri opens and false only on FileNotFoundException. An error while
     * closing the probe stream is ignored.
     */
    private boolean canOpenUri(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
            return true;
        } catch (FileNotFoundException e) {
            return false;
        }
    }
}
