/*
 * Holds one attachment row for display: the attachment's own columns, plus sender name, receive
 * time and sender address taken from its message under aliased column names, plus icon resource
 * ids worked out from the mime type and save state. The constructor fills the fields through
 * parserCursor, and copyData moves the same fields between beans. equals compares only the fields
 * that change as a download or save goes on. handleContentUri rewrites contentUri in place for
 * image attachments, so it runs after parsing.
 */
package com.velberia.email.mail.attachment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.velberia.email.mail.attachment.utils.AttachmentUtils;

import java.util.Objects;

public class AttachmentBean {

    public int attId;
    public int mailboxKey;
    public int messageKey;
    public String contentUri;

    public String mimeType;

    public String key;
    public String recTimeStr;
    public String senderString;

    public String strSenderAddress;

    public String attachmentName;

    public int totalSize;

    public int downloadedSize;

    public int formatDrawableId;

    public int stateDrawableId;

    public int order;

    /**
     * Raw uiState value from the cursor; stateDrawableId keeps only whether it equals 3.
     */
    public int tempState;

    public AttachmentBean(Cursor cursor) {
        parserCursor(cursor, this);

    }

    /**
     * Writes into the bean argument, which need not be this one. Each column is found by name, and
     * getColumnIndex returns -1 for a name the cursor lacks, so the query must include the
     * attachment columns and the joined aliases, mailboxKey among them.
     */
    public void parserCursor(Cursor cursor, AttachmentBean bean) {
        int indexId = cursor.getColumnIndex("_id");
        int indexFileName = cursor.getColumnIndex("fileName");
        int indexMimeType = cursor.getColumnIndex("mimeType");
        int indexSize = cursor.getColumnIndex("size");
        int indexSaveStates = cursor.getColumnIndex("uiState");
        int indexDownloadSize = cursor.getColumnIndex("uiDownloadedSize");
        int indexRecvTime = cursor.getColumnIndex(AttachmentContants.JOINT_MESSAGE_COLUMN_ALIAS_RECV_TIME);
        int indexDisplayName = cursor.getColumnIndex(AttachmentContants.JOINT_MESSAGE_COLUMN_ALIAS_DISPLAY_NAME);
        int indexSenderAddress = cursor.getColumnIndex(AttachmentContants.JOINT_MESSAGE_COLUMN_ALIAS_SENDER_ADDRESS);
        int indexSrcUri = cursor.getColumnIndex("contentUri");

        bean.strSenderAddress = cursor.getString(indexSenderAddress);
        bean.attachmentName = cursor.getString(indexFileName);
        bean.mimeType = cursor.getString(indexMimeType);
        bean.totalSize = cursor.getInt(indexSize);
        bean.downloadedSize = cursor.getInt(indexDownloadSize);
        // The format icon depends on both the mime type and the file name, so it is computed only
        // after both have been read.
        bean.formatDrawableId = AttachmentUtils.getAttachmentFormatIcon(bean.mimeType, bean.attachmentName);
        // uiState 3 means the attachment has been saved
        bean.stateDrawableId = AttachmentUtils.getAttachmentSaveStatusIcon(cursor.getInt(indexSaveStates) == 3);
        bean.tempState = cursor.getInt(indexSaveStates);
        bean.attId = cursor.getInt(indexId);
        bean.contentUri = cursor.getString(indexSrcUri);
        bean.mailboxKey = cursor.getInt(cursor.getColumnIndex("mailboxKey"));
        bean.messageKey = cursor.getInt(cursor.getColumnIndex("messageKey"));
        bean.recTimeStr = cursor.getString(indexRecvTime);
        bean.senderString = cursor.getString(indexDisplayName);
    }

    // Resolves the content URI of an image attachment to an absolute file path
    public void handleContentUri(Context context) {
        // Only a non-empty URI whose mime type starts with image is rewritten: image/png is
        // converted, while application/pdf or a null mime type leaves the URI as it is. Afterward
        // the field holds whatever path AttachmentUtils returns rather than a URI.
        if (!TextUtils.isEmpty(contentUri)) {
            if (mimeType != null && mimeType.startsWith("image")) {
                Uri internalUri = Uri.parse(contentUri);
                contentUri = AttachmentUtils.getAbsolutePathFromInternalUri(context, internalUri);
            }
        }
    }

    /**
     * Copies every field parserCursor sets; key and order keep the values they had on this bean.
     */
    public void copyData(AttachmentBean bean) {
        this.strSenderAddress = bean.strSenderAddress;
        this.attachmentName = bean.attachmentName;
        this.mimeType = bean.mimeType;
        this.totalSize = bean.totalSize;
        this.downloadedSize = bean.downloadedSize;
        this.formatDrawableId = bean.formatDrawableId;
        this.stateDrawableId = bean.stateDrawableId;
        this.tempState = bean.tempState;
        this.attId = bean.attId;
        this.contentUri = bean.contentUri;
        this.mailboxKey = bean.mailboxKey;
        this.messageKey = bean.messageKey;
        this.recTimeStr = bean.recTimeStr;
        this.senderString = bean.senderString;
    }

    @Override
    public boolean equals(Object obj) {
        AttachmentBean bean = (AttachmentBean) obj;
        if (bean == null) {
            return false;
        } else {
            // Downloaded size and raw state are part of the match, so the same attachment read
            // before and after progress compares unequal; the string fields go through
            // Objects.equals, so two nulls count as equal.
            boolean flag = this.attId == bean.attId && this.messageKey == bean.messageKey
                    && this.tempState == bean.tempState
                    && this.downloadedSize == bean.downloadedSize
                    && Objects.equals(this.contentUri, bean.contentUri)
                    && Objects.equals(this.attachmentName, bean.attachmentName);
            return flag;
        }
    }
}
