package com.email.sdk.api;

import com.squareup.sqldelight.db.SqlCursor;
import com.email.sdk.utils.CursorUtils;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.mail.Part;
import com.email.sdk.mail.attachment.utils.EmlAttachmentUtils;
import com.email.sdk.mail.internet.MimeUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attachment of a message as the SDK's screens read it: its name, size, type, the uris of its
 * row, content, thumbnail and preview, its download state and flags. Plain getters and setters, so
 * that the app's wrappers can copy and parcel it field by field.
 */
public class Attachment {
    private long id;
    private String name;
    private long size;
    private Uri2 uri;
    private String contentType;
    private int state;
    private int destination;
    private long downloadedSize;
    private Uri2 contentUri;
    private Uri2 thumbnailUri;
    private Uri2 previewIntentUri;
    private String providerData;
    private boolean supportsDownloadAgain;
    private int flags;
    private String contentId;
    private int iDownloadFailureReason;
    private boolean sign;
    private String cacheUri;
    /** The message the attachment belongs to (the row's messageKey). */
    private long messageId;

    public Attachment() {
    }

    /** The attachment row of a message (Projection.attachmentProjection), read by column name. */
    public Attachment(SqlCursor cursor) {
        id = CursorUtils.getLong(cursor, "_id", 0L);
        name = CursorUtils.getString(cursor, "_display_name");
        size = CursorUtils.getLong(cursor, "_size", 0L);
        uri = CursorUtils.getUri(cursor, "uri");
        contentType = CursorUtils.getString(cursor, "contentType");
        state = CursorUtils.getInt(cursor, "state");
        destination = CursorUtils.getInt(cursor, "destination");
        downloadedSize = CursorUtils.getLong(cursor, "downloadedSize", 0L);
        contentUri = CursorUtils.getUri(cursor, "contentUri");
        flags = CursorUtils.getInt(cursor, "flags");
        contentId = CursorUtils.getString(cursor, "contentId");
        iDownloadFailureReason = CursorUtils.getInt(cursor, "downloadFailureReason");
        sign = CursorUtils.getInt(cursor, "isSign") != 0;
        thumbnailUri = CursorUtils.getUri(cursor, "thumbnailUri");
        previewIntentUri = CursorUtils.getUri(cursor, "previewIntentUri");
        providerData = CursorUtils.getString(cursor, "providerData");
        supportsDownloadAgain = CursorUtils.getInt(cursor, "supportsDownloadAgain") != 0;
        messageId = CursorUtils.getLong(cursor, "messageKey", 0L);
    }

    /**
     * An attachment of a message read from a file (an .eml): its name, type, size and content id from
     * the MIME part, its content uri the eml store's uri of the part's number in the message.
     */
    public Attachment(Part part, int hashCode, String messageId, long orderIndex) {
        String contentTypeHeader = part.getContentType();
        name = MimeUtility.getHeaderParameter(contentTypeHeader, "name");
        if (name == null) {
            name = MimeUtility.getHeaderParameter(part.getDescription(), "filename");
        }
        contentType = part.getMimeType();
        size = part.getSize();
        contentId = part.getId();
        contentUri = EmlAttachmentUtils.Companion.getInstance().buildUri(hashCode, messageId, orderIndex);
        uri = contentUri;
    }

    private static final String[] JSON_KEYS = {"_id", "_display_name", "_size", "uri", "contentType", "state",
            "destination", "downloadedSize", "contentUri", "flags", "contentId", "isSign"};

    /** The attachments as a JSON array (the message row's attachments column). */
    public static String toJson(List<Attachment> attachments) {
        JSONArray array = new JSONArray();
        try {
            for (Attachment a : attachments) {
                JSONObject o = new JSONObject();
                Object[] values = {a.id, a.name, a.size, a.uri, a.contentType, a.state, a.destination,
                        a.downloadedSize, a.contentUri, a.flags, a.contentId, a.sign};
                for (int i = 0; i < JSON_KEYS.length; i++) {
                    if (values[i] != null) {
                        o.put(JSON_KEYS[i], values[i] instanceof Uri2 ? values[i].toString() : values[i]);
                    }
                }
                array.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return array.toString();
    }

    /** The attachments of a JSON array written by {@link #toJson}; none for text that is no such array. */
    public static List<Attachment> fromJson(String json) {
        List<Attachment> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Attachment a = new Attachment();
                a.id = o.optLong("_id");
                a.name = o.optString("_display_name", null);
                a.size = o.optLong("_size");
                a.uri = toUri(o.optString("uri", null));
                a.contentType = o.optString("contentType", null);
                a.state = o.optInt("state");
                a.destination = o.optInt("destination");
                a.downloadedSize = o.optLong("downloadedSize");
                a.contentUri = toUri(o.optString("contentUri", null));
                a.flags = o.optInt("flags");
                a.contentId = o.optString("contentId", null);
                a.sign = o.optBoolean("isSign");
                list.add(a);
            }
        } catch (JSONException e) {
            return list;
        }
        return list;
    }

    private static Uri2 toUri(String value) {
        return value == null || value.isEmpty() ? null : Uri2.parse(value);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public void setSize(int size) { this.size = size; }
    public Uri2 getUri() { return uri; }
    public void setUri(Uri2 uri) { this.uri = uri; }
    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getDestination() { return destination; }
    public void setDestination(int destination) { this.destination = destination; }
    public long getDownloadedSize() { return downloadedSize; }
    public void setDownloadedSize(long downloadedSize) { this.downloadedSize = downloadedSize; }
    public void setDownloadedSize(int downloadedSize) { this.downloadedSize = downloadedSize; }
    public Uri2 getContentUri() { return contentUri; }
    public void setContentUri(Uri2 contentUri) { this.contentUri = contentUri; }
    public Uri2 getThumbnailUri() { return thumbnailUri; }
    public void setThumbnailUri(Uri2 thumbnailUri) { this.thumbnailUri = thumbnailUri; }
    public Uri2 getPreviewIntentUri() { return previewIntentUri; }
    public void setPreviewIntentUri(Uri2 previewIntentUri) { this.previewIntentUri = previewIntentUri; }
    public String getProviderData() { return providerData; }
    public void setProviderData(String providerData) { this.providerData = providerData; }
    public boolean getSupportsDownloadAgain() { return supportsDownloadAgain; }
    public void setSupportsDownloadAgain(boolean supportsDownloadAgain) { this.supportsDownloadAgain = supportsDownloadAgain; }
    /** Whether the file was saved to the device's shared storage (destination 1) rather than the app's cache. */
    public boolean isSavedToExternal() { return destination == 1; }
    /** Whether the attachment's file is downloaded (state 3, saved). */
    public boolean isSaved() { return state == 3; }
    /** Whether its bar shows a download in progress (state 2 downloading or 4 downloading again). */
    public boolean shouldShowProgress() { return state == 2 || state == 4; }
    /** The uri that names it among a message's attachments: its row's uri, else its content's. */
    public Uri2 getIdentifierUri() { return uri != null ? uri : contentUri; }
    public long getMessageId() { return messageId; }
    public void setMessageId(long messageId) { this.messageId = messageId; }
    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }
    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    /** Why the last download failed (0 while none has). */
    public int getIDownloadFailureReason() { return iDownloadFailureReason; }
    public void setIDownloadFailureReason(int reason) { this.iDownloadFailureReason = reason; }
    /** Whether the attachment is the signature of a signed message. */
    public boolean isSign() { return sign; }
    public void setSign(boolean sign) { this.sign = sign; }
    /** Where a local copy of the attachment is kept while a message is composed. */
    public String getCacheUri() { return cacheUri; }
    public void setCacheUri(String cacheUri) { this.cacheUri = cacheUri; }
}
