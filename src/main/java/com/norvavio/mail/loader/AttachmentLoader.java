package com.norvavio.mail.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.google.common.collect.Maps;
import com.android.email.providers.Attachment;
import com.android.email.providers.UIProvider;
import com.velberia.mail.utils.safewrapper.SafeCursorLoader;

import java.util.Map;

/**
 * Loads rows with UIProvider.ATTACHMENT_PROJECTION and wraps them so each row can be read as an
 * Attachment.
 */
public class AttachmentLoader extends SafeCursorLoader {

    public AttachmentLoader(final Context c, final Uri u) {
        super(c, u, UIProvider.ATTACHMENT_PROJECTION, null, null, null);
    }

    /**
     * Returns null when canceled before querying or when the query gives no cursor.
     */
    @Override
    public Cursor loadInBackground() {
        if (isLoadInBackgroundCanceled()) {
            return null;
        }

        Cursor res = null;
        final Cursor attachmentsCursor = super.loadInBackground();

        if (attachmentsCursor != null) {
            res = new AttachmentCursor(attachmentsCursor);
        }
        return res;
    }

    /**
     * Reuses one Attachment per distinct non-null column-2 value for as long as this wrapper lives.
     */
    public static class AttachmentCursor extends CursorWrapper {
        private Map<String, Attachment> mCache = Maps.newHashMap();

        public AttachmentCursor(final Cursor attachmentsCursor) {
            super(attachmentsCursor);
        }

        public Attachment get() {
            Attachment item;
            // Attachments are cached by their content uri
            String contentUri = getWrappedCursor().getString(getColumnIndex("contentUri"));
            if (contentUri == null) {
                return new Attachment(this);
            }
            item = mCache.get(contentUri);
            // A row whose content uri was seen before returns the cached object, even if its
            // other columns differ.
            if (item == null) {
                item = new Attachment(this);
                mCache.put(contentUri, item);
            }
            return item;
        }
    }
}
