/*
 * Loads a message's attachment rows with the UI provider's attachment projection and wraps the
 * result in a cursor that turns rows into Attachment objects. The wrapper caches one Attachment
 * per attachment uri, so later visits to a row with the same uri return the same object. Its two
 * sum methods walk every row from the start and add each name's hash code to a size. The result
 * changes when those attachments change; it is not a byte count.
 */
package com.android.email.browse;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.android.email.providers.Attachment;
import com.android.email.providers.UIProvider;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 邮件正文区域附件加载器
 *
 */

public class AttachmentLoader extends CursorLoader {

    public AttachmentLoader(Context context, Uri uri) {
        super(context, uri, UIProvider.ATTACHMENT_PROJECTION, null, null, null);
    }

    @Override
    public Cursor loadInBackground() {
        return new AttachmentCursor(super.loadInBackground());
    }


    public static class AttachmentCursor extends CursorWrapper {

        /**
         * 缓存
         */
        private Map<String, Attachment> attachmentsByKey = Maps.newHashMap();

        /**
         * 根据游标的位置获取邮件附件
         *
         * @return
         */
        public Attachment getCurrentAttachment() {
            // Column 3 of the projection, the attachment's uri, is the cache key. The cache is
            // never cleared.
            final String name = getWrappedCursor().getString(3);
            Attachment att = attachmentsByKey.get(name);
            if (att == null) {
                // Built from the current row the first time a key is seen. Later rows with the
                // same uri reuse this object, so their other columns are not read again.
                att = new Attachment(this);
                attachmentsByKey.put(name, att);
            }
            return att;
        }

        public int getInlineBytes() {
            int inlineExtra = 0;
            // Walks from row 0 until moveToPosition fails, which leaves the cursor past the last
            // row, so callers must reposition it afterwards. Only inline attachments that are not
            // fully downloaded are counted.
            for (int i = 0; moveToPosition(i); i++) {
                final Attachment att = getCurrentAttachment();
                if (att != null && att.isInlineAttachment() && (att.downloadedSize != att.size)) {
                    // The int sum wraps on overflow. For example, a name hashing to 10 with size 5
                    // adds 15.
                    inlineExtra += att.name.hashCode() + att.size;
                }
            }

            return inlineExtra;
        }

        public int getNonInlineBytes() {
            int nonInlineExtra = 0;

            // The same walk, but it counts every non-inline attachment regardless of download
            // state, and uses contentLength instead of size.
            for (int i = 0; moveToPosition(i); i++) {
                final Attachment att = getCurrentAttachment();
                if (att != null && !att.isInlineAttachment()) {
                    nonInlineExtra += att.name.hashCode() + att.contentLength;
                }
            }

            return nonInlineExtra;
        }

        /**
         * Private, so only loadInBackground creates these wrappers.
         */
        private AttachmentCursor(Cursor cursor) {
            super(cursor);
        }

    }

}
