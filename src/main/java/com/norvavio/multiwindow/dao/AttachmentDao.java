/*
 * Contract for reading one attachment record addressed by a content URI.
 */
package com.norvavio.multiwindow.dao;

import android.net.Uri;

import com.android.email.providers.Attachment;

public interface AttachmentDao {
    Attachment loadAttachment(Uri uri);
}
