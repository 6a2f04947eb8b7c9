package com.android.exchange.adapter;

import com.android.email.utils.Base64Utils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ObjectConstructInjector;
import com.android.emailcommon.utility.AttachmentDownloadManager;
import com.android.exchange.eas.EasLoadAttachment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link Parser} to parse the response to an ItemOperations request
 */
public class ItemOperationsParser extends Parser {
    /** The status code of the ItemOperations command. */
    private int statusCode = 0;

    private final OutputStream outputStream;
    private final long attachmentId;
    private final long base64Length;
    private final EasLoadAttachment.ProgressCallback progressCallback;

    /** The status code of the item/file. */
    private int itemStatus = 0;

    /**
     * Constructor
     * @param in the stream with the response to parse
     * @param outputStream the {@link OutputStream} to write parsed data to
     * @param attachmentId the id of the attachment being read
     * @param base64Length the length of the file before base 64 encoding
     * @param progressCallback the callback to report progress to
     * @throws IOException If there is an error reading from the network
     */
    public ItemOperationsParser(final InputStream in, final OutputStream outputStream,
            final long attachmentId, final long base64Length,
            final EasLoadAttachment.ProgressCallback progressCallback) throws IOException {
        super(in);
        this.outputStream = outputStream;
        this.attachmentId = attachmentId;
        this.base64Length = base64Length;
        this.progressCallback = progressCallback;
    }

    /**
     * Parse the &lt;Fetch&gt; tag.
     */
    private void parseFetch() throws IOException {
        // 3 marks the end of the tag being parsed
        while (nextTag(1286) != 3) {
            // Once the data has been read, the fetch is left at once. Only a status that comes
            // before the data is recorded.
            if (tag == 1291) {
                parseAttachmentData();
                return;
            } else if (tag == 1293) {
                itemStatus = getValueInt();
                LogUtils.debug("ItemOperationsParser", "get status code(%s) for parse fetch.", itemStatus)
                        ;
            } else {
                skipTag();
            }
        }
    }

    /**
     * Parse the &lt;Data&gt; tag.
     */
    private void parseAttachmentData() throws IOException {
        while (nextTag(1291) != 3) {
            if (tag == 1292) {
                readChunked2(getValueStream(), outputStream, attachmentId, base64Length,
                        progressCallback);
                return;
            } else {
                skipTag();
            }
        }
    }

    /**
     * Parse the &lt;Items&gt; tag.
     */
    private void parseItems() throws IOException {
        // Only the first 1286 entry is handled; any later ones are not read.
        while (nextTag(1294) != 3) {
            if (tag == 1286) {
                parseFetch();
                return;
            } else {
                skipTag();
            }
        }
    }

    /**
     * Read a chunked attachment. Image Attachment maybe base64 encoded.
     * @param is The {@link InputStream}
     * @param os A {@link OutputStream} to write attachment data into
     * @param attachmentId The id of the attachment, used to check for cancellation
     * @param base64Length The length of the original file before base 64 encoding
     * @param callback A {@link EasLoadAttachment.ProgressCallback} that will be called back with
     *                 progress of the attachment load, typically for updating UI
     */
    public static void readChunked2(final InputStream is, final OutputStream os,
            final long attachmentId, final long base64Length,
            final EasLoadAttachment.ProgressCallback callback)
            throws IOException {
        // Progress is measured against the encoded length, because the stream carries the encoded
        // bytes.
        final long encodedLength = Base64Utils.encodedLength(base64Length);
        final byte[] bytes = new byte[16 * 1024];
        long lastCallbackLoad = -1;
        long totalRead = 0;
        long totalReadAtLastCallback = 0;

        // Cancellation is checked before each read. Bytes already written to the output stay there
        // when the IOException is thrown.
        while (!AttachmentDownloadManager.getInstance().isDownloadCancelled(attachmentId)) {
            final int read = is.read(bytes, 0, bytes.length);
            // End of stream ends the read normally. The byte count is not checked against the
            // expected length.
            if (read < 0) {
                LogUtils.debug("ItemOperationsParser", "readChunked(length:%s, base64Length:%s, totalRead:%s)", base64Length, encodedLength, totalRead);
                return;
            }

            totalRead += read;
            os.write(bytes, 0, read);

            // With no positive length, no progress is reported.
            if (base64Length > 0) {
                // The product is computed as a long before the cast. With an encoded length of
                // 200,000 and 50,000 bytes read, this gives 25.
                final int percentLoaded = (int)(100 * totalRead / encodedLength);
                // Report progress only when the percentage grows and more than one buffer
                // has been read since the last report
                if ((percentLoaded > lastCallbackLoad) &&
                        (totalRead > totalReadAtLastCallback + bytes.length)) {
                    callback.onProgress(percentLoaded);
                    lastCallbackLoad = percentLoaded;
                    totalReadAtLastCallback = totalRead;
                }
            }
        }
        throw ObjectConstructInjector.newIOException("Att#" + attachmentId + " has been cancelled.");
    }

    /**
     * Returns the status code of the item/file, or the status code of the whole command when the
     * item status is 10.
     */
    public int getStatusCode() {
        if (itemStatus == 10) {
            return statusCode;
        }
        return itemStatus;
    }

    /**
     * Returns true once the items have been parsed, or false if the document ends without them. A
     * status tag is recorded only if it comes before the items.
     */
    @Override
    public boolean parse() throws IOException {
        return parseResponse();
    }

    public boolean parseResponse() throws IOException {
        if (nextTag(0) != 1285) {
            throw new IOException();
        }
        // 1 marks the end of the document
        while (nextTag(0) != 1) {
            if (tag == 1293) {
                statusCode = getValueInt();
                LogUtils.debug("ItemOperationsParser", "get status code(%s).", statusCode);
            } else if (tag == 1294) {
                parseItems();
                // The rest of the document is not read after the items.
                return true;
            } else {
                skipTag();
            }
        }
        return false;
    }
}
