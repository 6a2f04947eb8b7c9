package com.android.email.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import com.android.email.provider.EmailProvider;
import com.android.email.utils.AttachmentUtils;
import com.android.emailcommon.provider.EmailContent.AttachmentColumns;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;

/**
 * An attachment in the attachment manager's list: a row of the Attachment table with the sender,
 * time and mailbox of its message (AttachmentManagerColumns' projections).
 */
public class AttachmentBean extends Attachment {

    private long accountId;
    private long messageId;
    private long mailboxId;
    private String senderName;
    private long timeStamp;
    private String location;
    private long downloadStartTime;
    private String sizeText;
    private int iconResId;
    /** The context that the texts of the list (date, size, type) are made in. */
    private transient Context context;

    public static final Creator<AttachmentBean> CREATOR = new Creator<AttachmentBean>() {
        @Override
        public AttachmentBean createFromParcel(Parcel in) {
            Attachment attachment = Attachment.CREATOR.createFromParcel(in);
            AttachmentBean bean = new AttachmentBean();
            bean.copyFrom(attachment);
            bean.accountId = in.readLong();
            bean.messageId = in.readLong();
            bean.mailboxId = in.readLong();
            bean.senderName = in.readString();
            bean.timeStamp = in.readLong();
            bean.location = in.readString();
            bean.sizeText = in.readString();
            bean.iconResId = in.readInt();
            bean.downloadStartTime = in.readLong();
            return bean;
        }

        @Override
        public AttachmentBean[] newArray(int size) {
            return new AttachmentBean[size];
        }
    };

    public AttachmentBean() {
    }

    /** Reads the row of an Attachment table query joined with its message's columns. */
    public AttachmentBean(Cursor cursor, Context context) {
        this.context = context.getApplicationContext();
        id = cursor.getLong(cursor.getColumnIndexOrThrow(AttachmentColumns.ID));
        attachmentId = id;
        uri = EmailProvider.uiUri("uiattachment", id);
        name = getString(cursor, AttachmentColumns.FILENAME);
        contentType = getString(cursor, AttachmentColumns.MIME_TYPE);
        mimeType = contentType;
        size = getLong(cursor, AttachmentColumns.SIZE);
        contentLength = size;
        contentId = getString(cursor, AttachmentColumns.CONTENT_ID);
        contentUri = UIProvider.toUri(getString(cursor, AttachmentColumns.CONTENT_URI));
        cachedFileUri = getString(cursor, AttachmentColumns.CACHED_FILE);
        flags = (int) getLong(cursor, AttachmentColumns.FLAGS);
        state = (int) getLong(cursor, AttachmentColumns.UI_STATE);
        destination = (int) getLong(cursor, AttachmentColumns.UI_DESTINATION);
        downloadedSize = getLong(cursor, AttachmentColumns.UI_DOWNLOADED_SIZE);
        location = getString(cursor, AttachmentColumns.LOCATION);
        accountId = getLong(cursor, AttachmentColumns.ACCOUNT_KEY);
        messageId = getLong(cursor, AttachmentColumns.MESSAGE_KEY);
        mailboxId = getLong(cursor, "mailboxKey");
        senderName = getString(cursor, "displayName");
        timeStamp = getLong(cursor, "timeStamp");
        sizeText = Formatter.formatShortFileSize(this.context, size);
        iconResId = AttachmentUtils.getIconResource(name, contentType);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private void copyFrom(Attachment attachment) {
        id = attachment.id;
        attachmentId = attachment.attachmentId;
        name = attachment.name;
        size = attachment.size;
        uri = attachment.uri;
        contentType = attachment.contentType;
        mimeType = attachment.mimeType;
        state = attachment.state;
        contentUri = attachment.contentUri;
        cachedFileUri = attachment.cachedFileUri;
        flags = attachment.flags;
        contentId = attachment.contentId;
        downloadedSize = attachment.downloadedSize;
        destination = attachment.destination;
        contentLength = attachment.contentLength;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        attachmentId = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getMailboxId() {
        return mailboxId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCachedFileUri(String cachedFileUri) {
        this.cachedFileUri = cachedFileUri;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public int getState() {
        return state;
    }

    /** No download runs or is being called off. */
    public boolean isIdle() {
        return !isDownloading() && !isCanceling();
    }

    public boolean isNotStarted() {
        return state == STATE_NOT_SAVED;
    }

    public boolean isFailed() {
        return state == STATE_FAILED;
    }

    /** The path of the saved file (the cached copy, else the file behind the content uri), or null. */
    public String getLocalPath() {
        if (TextUtils.isEmpty(cachedFileUri)) {
            File file = AttachmentUtilities.getCachedFile(contentUri, name);
            return file == null ? null : file.getPath();
        }
        return Uri.parse(cachedFileUri).getPath();
    }

    public boolean isFileAvailable() {
        String path = getLocalPath();
        return path != null && new File(path).exists();
    }

    public String getTitle() {
        return name;
    }

    /** The sender of the attachment's message. */
    public String getSubtitle() {
        return senderName;
    }

    /** The day the message came. */
    public String getDate() {
        return DateUtils.formatDateTime(context, timeStamp, DateUtils.FORMAT_SHOW_DATE);
    }

    /** The size as the list shows it. */
    public String getSize() {
        return sizeText;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    /** The kind of file, named by its mime type. */
    public String getType() {
        return AttachmentUtils.getDisplayType(context, this);
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(accountId);
        dest.writeLong(messageId);
        dest.writeLong(mailboxId);
        dest.writeString(senderName);
        dest.writeLong(timeStamp);
        dest.writeString(location);
        dest.writeString(sizeText);
        dest.writeInt(iconResId);
        dest.writeLong(downloadStartTime);
    }
}
