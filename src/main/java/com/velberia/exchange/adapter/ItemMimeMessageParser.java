/*
 * Walks a WBXML fetch response from its root element down a fixed chain of nested elements (1294,
 * then 1286, then 1291, then 1098) to element 1099, whose content the inherited parseAttachment
 * writes out. Each level loops over the children of one parent with nextTag, skips elements it
 * does not need, and descends into the next level on a match. After descending it returns at once,
 * so later siblings are left unread. A top-level 1293 value is stored in mStatus.
 */
package com.velberia.exchange.adapter;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.AttachmentCancelException;
import com.velberia.exchange.service.EasAttachmentLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parses an ItemOperations fetch response and streams the body data into the
 * attachment output. Tag ids are WBXML codes; nextTag returns 3 at the end tag
 * of the given parent and 1 at the end of the document.
 */
public class ItemMimeMessageParser extends MimeMessageParser {

    public ItemMimeMessageParser(Context context, InputStream in, OutputStream out,
            EmailContent.Attachment attachment, EasAttachmentLoader.ProgressCallback callback,
            File outputFile)
            throws IOException {
        super(context, in, out, attachment, callback, outputFile);
    }

    /**
     * Reads the values of 1094 and 1101 only to consume them; reaching 1099 hands off to
     * parseAttachment and ends the walk.
     */
    private void bodyParser() throws IOException, AttachmentCancelException {
        while (nextTag(1098) != END) {
            switch (tag) {
                case 1094:
                    getValue();
                    break;
                case 1101:
                    getValue();
                    break;
                case 1099:
                    parseAttachment();
                    return;
                default:
                    skipTag();
            }
        }
    }


    /**
     * Passes the current tag, 1291, as the parent, so contentParser stops at that element's end
     * tag.
     */
    private void parseProperties() throws IOException, AttachmentCancelException {
        contentParser(tag);
    }

    public void contentParser(int searchProperties) throws IOException,
            AttachmentCancelException {
        while (nextTag(searchProperties) != END) {
            switch (tag) {
                case 1098:
                    bodyParser();
                    return;
                default:
                    skipTag();
            }
        }
    }

    /**
     * Values of 13, 984 and 1293 inside a fetch are read and discarded, not stored.
     */
    private void parseFetch() throws IOException, AttachmentCancelException {
        while (nextTag(1286) != END) {
            switch (tag) {
                case 13:
                    getValue();
                    break;
                case 984:
                    getValue();
                    break;
                case 1293:
                    getValue();
                    break;
                case 1291:
                    parseProperties();
                    return;
                default:
                    skipTag();
            }
        }

    }

    private void parseResponse() throws IOException, AttachmentCancelException {
        while (nextTag(1294) != END) {
            switch (tag) {
                case 1286:
                    parseFetch();
                    return;
                default:
                    skipTag();
            }
        }
    }

    @Override
    public boolean parse() throws IOException, AttachmentCancelException {
        // The first tag must be the root 1285; anything else is rejected with an IOException.
        if (nextTag(0) != 1285) {
            throw new IOException();
        }
        while (nextTag(0) != END_DOCUMENT) {
            switch (tag) {
                case 1293:
                    mStatus = getValueInt();
                    break;
                case 1294:
                    parseResponse();
                    // True means the response element was reached, not that an attachment was
                    // found inside it.
                    return true;
                default:
                    skipTag();
            }
        }
        // Reached when the document ends without a 1294 element.
        return false;
    }


}
