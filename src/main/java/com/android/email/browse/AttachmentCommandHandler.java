/*
 * Sends attachment row updates to the content resolver on a background thread through
 * AsyncQueryHandler, without handling the result.
 */
package com.android.email.browse;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.email.utils.ResourcesUtils;

/**
 * 邮件详情附件的处理类
 *
 */

public class AttachmentCommandHandler extends AsyncQueryHandler {

    public AttachmentCommandHandler(Context context) {
        super(ResourcesUtils.INSTANCE.getContentResolver());
    }

    /**
     * 更新附件的ContentValues
     *
     * @param uri
     * @param values
     */
    public void updateAttachment(Uri uri, ContentValues values) {
        // Uses token 0 with a null cookie, selection and selection args. onUpdateComplete is not
        // overridden, so the update result is dropped.
        startUpdate(0, null, uri, values, null, null);
    }
}
