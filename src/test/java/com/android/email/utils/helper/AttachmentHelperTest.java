package com.android.email.utils.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.android.email.providers.Attachment;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A saved attachment is handed to other apps (share, open) through the program's FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentHelperTest {

    @Test
    public void savedAttachmentIsSharedThroughTheFileProvider() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File saved = AttachmentUtilities.getAttachmentFilename(app, 1, 2);
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "report".getBytes(StandardCharsets.UTF_8));
        Attachment attachment = new Attachment();
        attachment.name = "report.txt";
        attachment.contentType = "text/plain";
        attachment.contentUri = AttachmentUtilities.getAttachmentUri(1, 2);

        Uri shared = AttachmentHelper.getAttachmentUri(attachment);

        assertEquals("com.android.email.fileprovider", shared.getAuthority());
        // The provider finds the file behind the uri again: its name and size.
        try (Cursor cursor = app.getContentResolver().query(shared, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("report.txt", cursor.getString(
                    cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(6, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}
