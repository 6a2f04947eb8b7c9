package com.android.email.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An attachment of a message as the UI sees it: one row of UIProvider.ATTACHMENT_PROJECTION.
 */
public class Attachment implements Parcelable {

    /** Download states of the state column. */
    public static final int STATE_NOT_SAVED = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_SAVED = 3;
    public static final int STATE_REDOWNLOADING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_CANCELING = 6;

    /** Flag of the flags column for an attachment shown inside the body. */
    public static final int FLAG_INLINE = 1;

    public long id;
    public long attachmentId;
    public String name;
    public long size;
    public Uri uri;
    public String contentType;
    public String mimeType;
    public int state;
    public Uri contentUri;
    public String cachedFileUri;
    public int flags;
    public String contentId;
    public int progress;
    public long downloadedSize;
    /** Where a download is kept (the uiDestination of the Attachment table). */
    public int destination;
    public long contentLength;
    /** The message part this attachment came from; null for a local file picked in compose. */
    public String partId;
    /** For a virtual document, the streamable type that stands for its content. */
    public String virtualMimeType;

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return fromRow(in.readArray(Attachment.class.getClassLoader()));
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public Attachment(Cursor cursor) {
        id = cursor.getLong(0);
        attachmentId = id;
        name = cursor.getString(1);
        size = cursor.getLong(2);
        uri = UIProvider.toUri(cursor.getString(3));
        contentType = cursor.getString(4);
        mimeType = contentType;
        state = cursor.getInt(5);
        contentUri = UIProvider.toUri(cursor.getString(6));
        cachedFileUri = cursor.getString(7);
        flags = cursor.getInt(8);
        contentId = cursor.getString(9);
        downloadedSize = cursor.getLong(10);
        destination = cursor.getInt(11);
        contentLength = size;
    }

    public Attachment() {
    }

    private Object[] toRow() {
        return new Object[] {id, name, size, UIProvider.toString(uri), contentType, state,
                UIProvider.toString(contentUri), cachedFileUri, flags, contentId, downloadedSize,
                destination};
    }

    private static Attachment fromRow(Object[] row) {
        try (MatrixCursor cursor = new MatrixCursor(UIProvider.ATTACHMENT_PROJECTION, 1)) {
            cursor.addRow(row);
            cursor.moveToFirst();
            return new Attachment(cursor);
        }
    }

    public String getName() {
        return name;
    }

    /** The WPS list's kind of attachment row (0: an attachment of a message). */
    public int type;

    public void setName(String name) {
        this.name = name;
    }

    /** Whether the file was saved to the device's shared storage (destination 1) rather than the app's cache. */
    public boolean isSavedToExternal() {
        return destination == 1;
    }

    public String getFileName() {
        return name;
    }

    /** Whether it may still be saved to the device's shared storage: it is not saved there yet. */
    public boolean canSave() {
        return !isSavedToExternal();
    }

    public String getContentType() {
        return contentType;
    }

    public Uri getUri() {
        return uri;
    }

    /** The uri that names this attachment whatever its state: the provider uri. */
    public Uri getIdentifierUri() {
        return uri != null ? uri : contentUri;
    }

    public String getCachedFileUri() {
        return cachedFileUri;
    }

    public String getCachedUriString() {
        return cachedFileUri;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isInlineAttachment() {
        return (flags & FLAG_INLINE) != 0 || !TextUtils.isEmpty(contentId);
    }

    public boolean isDownloaded() {
        return state == STATE_SAVED;
    }

    public boolean isDownloading() {
        return state == STATE_DOWNLOADING || state == STATE_REDOWNLOADING;
    }

    public boolean isDownloadFailed() {
        return state == STATE_FAILED;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isCanceling() {
        return state == STATE_CANCELING;
    }

    public boolean isNotDownloaded() {
        return state == STATE_NOT_SAVED;
    }

    /**
     * Why a download is refused (unsafe type, no Wi-Fi, policy, ...) as bit flags: the program's
     * attachment rows carry no such reasons, so none is set.
     */
    public int getDenyFlags() {
        return 0;
    }

    /**
     * The Huawei compose attachment's original uri: the program's attachment keeps none (null).
     */
    public Uri mRealContentUri;

    /** Whether a viewer may open it now: nothing refuses it and its file is on the device. */
    public boolean isAttachmentCanBePreview(android.content.Context context) {
        return getDenyFlags() == 0 && isPresentLocally();
    }

    /** Whether a download can start now: not saved, failed or paused. */
    public boolean isDownloadable() {
        return state == STATE_NOT_SAVED || state == STATE_FAILED || state == STATE_PAUSED;
    }

    /** Whether a viewer can open it: its file is on the device. */
    public boolean isViewable() {
        return uri != null && isPresentLocally();
    }

    public boolean isPresentLocally() {
        return isDownloaded() || !TextUtils.isEmpty(cachedFileUri);
    }

    /** Whether the uri lists the attachments of a saved .eml file rather than of a message. */
    public static boolean isEmlUri(Uri uri) {
        return uri != null && "eml".equals(uri.getQueryParameter("source"));
    }

    /** The attachments the provider lists under the uri. */
    public static Attachment[] getEmlAttachments(Context context, Uri uri) {
        List<Attachment> attachments = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, UIProvider.ATTACHMENT_PROJECTION,
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                attachments.add(new Attachment(cursor));
            }
        }
        return attachments.toArray(new Attachment[0]);
    }

    /** The attachments as a JSON array of rows, the form a message's attachments column holds. */
    public static String serializeList(List<Attachment> attachments) {
        JSONArray array = new JSONArray();
        for (Attachment attachment : attachments) {
            array.put(new JSONArray(toRowList(attachment)));
        }
        return array.toString();
    }

    private static List<Object> toRowList(Attachment attachment) {
        List<Object> row = new ArrayList<>();
        for (Object value : attachment.toRow()) {
            row.add(value == null ? JSONObject.NULL : value);
        }
        return row;
    }

    /** Reads a list that serializeList wrote. */
    public static List<Attachment> fromJSONArray(String json) {
        List<Attachment> attachments = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return attachments;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONArray values = array.getJSONArray(i);
                Object[] row = new Object[values.length()];
                for (int j = 0; j < row.length; j++) {
                    row[j] = values.isNull(j) ? null : values.get(j);
                }
                attachments.add(fromRow(row));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return attachments;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Attachment && id == ((Attachment) o).id
                && Objects.equals(uri, ((Attachment) o).uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(toRow());
    }
}
