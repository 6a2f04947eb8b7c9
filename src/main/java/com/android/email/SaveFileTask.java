/*
 * Copies a list of stored attachments into a directory on a background thread, then reports the
 * result and registers each new file with the media scanner. doInBackground walks the attachments
 * in order. It opens each content URI through the activity's ContentResolver, writes it to a File
 * from Utility.createNewFile, and records each finished path in savedFilePaths. The first
 * IOException stops the loop and returns false, and picks a storage-full message when free space
 * is below the attachment's size. onSuccess shows a slide notice on success or a toast otherwise,
 * unless notices are off, and scans every path saved before any failure.
 */
package com.android.email;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.app.SlideNotice;
import com.meizu.common.widget.ContentToastLayout;

import flyme.support.v7.util.NavigationBarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;

/**
 * Acts as its own slide-notice click listener, so tapping the success notice runs onClick.
 */
public class SaveFileTask extends EmailAsyncTask<Void, Void, Boolean> implements SlideNotice.OnClickNoticeListener{

    private Activity activity;
    private ArrayList<EmailContent.Attachment> attachments;
    private ArrayList<String> savedFilePaths;
    /**
     * Starts true; disableResultNotice and enableResultNotice toggle it, and onSuccess reads it to
     * decide whether to show any message.
     */
    private boolean notifyOnResult = true;
    private String attachmentDirectory;

    /**
     * Written in doInBackground and read in onSuccess for the failure toast; it holds the generic
     * not-saved text unless the full-storage case replaces it.
     */
    private String statusMessage;

    public SaveFileTask(Activity activity, ArrayList<EmailContent.Attachment> attachments, String attachmentDirectory) {
        super(null);
        this.activity = activity;
        this.attachmentDirectory = attachmentDirectory;

        // Copies the list, so later changes to the caller's list do not alter what is saved; a
        // null list throws here in the constructor.
        this.attachments = new ArrayList<EmailContent.Attachment>(attachments);

        savedFilePaths = new ArrayList<String>();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Set before any check so every false return carries at least the generic message.
        statusMessage = activity.getString(R.string.message_view_status_attachment_not_saved);

        // An empty list or missing directory counts as failure, so onSuccess shows the generic
        // message.
        if (attachments==null || attachments.size()<=0 || attachmentDirectory == null) {
            return false;
        }

        InputStream in = null;
        OutputStream out = null;

        File attachmentDir = new File(attachmentDirectory);
        File saveToFile = null;
        EmailContent.Attachment attachment = null;

        try {
            Iterator<EmailContent.Attachment> itAttachments =  attachments.iterator();
            while (itAttachments.hasNext()) {
                attachment = itAttachments.next();

                // saveToFile and attachment stay set after each step, so the catch block knows
                // which copy failed and where it was being written.
                saveToFile = Utility.createNewFile(attachmentDir, attachment.mFileName);
                in = activity.getContentResolver().openInputStream(Uri.parse(attachment.mContentUri));
                out = new FileOutputStream(saveToFile);

                // Both streams are closed and nulled right after each copy, so the finally block
                // only closes streams left open by an exception.
                IOUtils.copy(in, out);
                out.flush();
                out.close();
                out = null;
                in.close();
                in = null;

                // Recorded only after the copy and closes succeed; on a later failure, paths from
                // earlier iterations stay in the list and are still scanned in onSuccess.
                savedFilePaths.add(saveToFile.getAbsolutePath());
            }
        } catch (IOException ioe) {
            // Report a full storage if the attachment no longer fits
            if (saveToFile != null && attachment != null) {
                // Example: for a 5,000,000-byte attachment with 2,000,000 bytes free, the message
                // becomes the storage-full text and the partial file is removed; otherwise the
                // file is left as written.
                if (saveToFile.getFreeSpace() < attachment.mSize) {
                    statusMessage = activity.getString(
                            R.string.message_view_status_attachment_not_saved_sdcard_full);
                    if (saveToFile.exists()) {
                        saveToFile.delete();
                    }
                }
            }

            // Returning from the catch block still runs finally, which closes whichever stream is
            // open.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // Ignore
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    // Ignore
                }
            }
        }

        return true;
    }

    @Override
    protected void onSuccess(Boolean result) {
        // With notices disabled nothing is shown, but the media scan below still runs.
        if (notifyOnResult) {
            if (result) {
                final ContentToastLayout notifyLayout = new ContentToastLayout(activity);
                SlideNotice notice = new SlideNotice(activity);
                notice.setCustomView(notifyLayout);

                notifyLayout.setText(activity.getResources().getString(R.string.save_file_success));
                notifyLayout.setActionIcon(activity.getResources().getDrawable(R.drawable.mz_arrow_next_right_normal_light));

                notice.setOnClickNoticeListener(this);
                // Offsets the notice by the navigation bar height so it sits above the bar.
                notice.setYOffset(NavigationBarUtils.getNavigationBarHeight(activity));
                notice.showNotice();
            } else {
                Utility.showToast(activity, statusMessage);
            }
        }

        // Each saved path is scanned in its own call with the application context and no
        // completion callback.
        for (String savePath : savedFilePaths) {
            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[] {savePath}, null, null);
        }
    }

    @Override
    public void onClick(SlideNotice slideNotice) {
        // Opens the file manager on Email.getSaveDirectory(), not on the directory given to the
        // constructor, with the other_app extra set to true.
        Intent changeToFileManager = new Intent("com.meizu.flyme.filemanager.action.VIEW_DIRECTORY");
        changeToFileManager.putExtra("init_directory", Email.getSaveDirectory());
        changeToFileManager.putExtra("other_app",true);
        activity.startActivity(changeToFileManager);
    }

    public void disableResultNotice() {
        notifyOnResult = false;
    }

    public void enableResultNotice() {
        notifyOnResult = true;
    }
}
