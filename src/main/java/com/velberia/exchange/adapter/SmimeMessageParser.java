/*
 * Reads a WBXML response that must open with tag 1285, finds the body data inside a fetch element,
 * and loads it as a MIME message into the given EmailContent.Message through
 * Utilities.copyOneMessageToProvider. parse walks the top level, then parseResponse and parseFetch
 * descend into tags 1294 and 1286, parseProperties into 1291, and bodyParser reads body type, size
 * and data from 1098. Status values from tag 1293, at the top level or inside a fetch, go into one
 * shared field. A body whose size tag comes before its data is spooled to a temp file in chunks;
 * otherwise it is read into memory.
 */
package com.velberia.exchange.adapter;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.mail.attachment.AttachmentCancelException;
import com.velberia.email.provider.Utilities;
import com.android.emailcommon.internet.MimeMessage;
import com.android.exchange.adapter.Parser;
import com.android.emailcommon.mail.MessagingException;
import com.velberia.log.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parse the result of Smime mime message
 */
public class SmimeMessageParser extends Parser {
    private EmailContent.Message message;
    private Mailbox mMailbox;
    private Account mAccount;
    private Context mContext;
    /**
     * Holds the last status value read, from either a top-level or a fetch-level 1293 tag; a later
     * one overwrites an earlier one.
     */
    private int mStatusCode;
    /**
     * Buffer size of 16 KiB that caps each single read in readChunk.
     */
    private static final int CHUNK_SIZE = 16*1024;
    /**
     * msg is the message that parsed MIME content is copied into, and whose text or html field
     * bodyParser sets to empty afterwards.
     */
    public SmimeMessageParser(final InputStream in, Mailbox mailbox, final Account account, Context context, EmailContent.Message msg)
            throws IOException {
        super(in);
        mMailbox = mailbox;
        mAccount = account;
        mContext = context;
        message = msg;
    }

    @Override
    public boolean parse ( ) throws IOException, AttachmentCancelException {
        // Any other first tag, including end of document, is rejected before anything is read.
        if (nextTag(0) != 1285) {
            throw new IOException();
        }
        while (nextTag(0) != END_DOCUMENT) {
            if (tag == 1293) {
                mStatusCode = getValueInt();
            } else if (tag == 1294) {
                parseResponse();
            } else {
                skipTag();
            }
        }
        // Returns false whatever was parsed.
        return false;
    }

    private void parseResponse () throws IOException {
        while (nextTag(1294) != END) {
            if (tag == 1286) {
                parseFetch();
                // Only the first 1286 element is handled here; leaving the loop early means any
                // tags after it are read by the top-level loop in parse.
                break;
            } else {
                skipTag();
            }
        }
    }

    private void parseFetch() throws IOException {
        while (nextTag(1286) != END) {
            switch (tag) {
                case 1291:
                    parseProperties();
                    break;
                case 1293:
                    mStatusCode = getValueInt();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    private void parseProperties() throws IOException {
        while (nextTag(1291) != END) {
            switch (tag) {
                case 1098:
                    bodyParser();
                    break;
                case 1292:
                    // Not skipped: its children are read by this loop
                    break;
                default:
                    skipTag();
            }
        }
    }

    private void bodyParser() throws IOException {
        // These defaults hold when the tags are absent: type "1" ends with mText set to empty, and
        // -1 marks that no size was seen.
        String bodyType = "1";
        int bodySize = -1;
        File cacheFile = null;
        InputStream in = null;
        FileOutputStream tosFileOutPut = null;
        while (nextTag(1098) != END) {
            switch (tag) {
                case 1094:
                    bodyType = getValue();
                    break;
                case 1100:
                    bodySize = getValueInt();
                    break;
                case 1099:
                    // The file path needs the size tag to come before the data tag; if the size
                    // comes later or never, the whole value is read into memory instead.
                    if (bodySize != -1) {
                        try {
                            // load s/mime body to local file.
                            cacheFile = File.createTempFile("eas_", ".smime", mContext.getCacheDir());
                            tosFileOutPut = new FileOutputStream(cacheFile);
                            // Copies bodySize bytes or stops at the end of the stream, for example
                            // 40000 bytes in reads of 16384, 16384 and 7232.
                            readChunk(getValueStream(), tosFileOutPut, bodySize);
                            in = new FileInputStream(cacheFile);
                            parseMimeMessage(in);
                        } catch (final Exception e) {
                            // Any failure, parse errors included, is logged and rethrown as an
                            // IOException carrying only the message, so callers see one exception
                            // type.
                            LogUtils.w("", " unload s/mime body error " + e.getMessage(), new Object[0]);
                            throw new IOException(e.getMessage());
                        } catch (final OutOfMemoryError e) {
                            LogUtils.w("", " unload s/mime body OutOfMemoryError", new Object[0]);
                            throw new IOException(e.getMessage());
                        } finally {
                            if (cacheFile != null) {
                                // The temp file is removed whether parsing succeeded or failed.
                                cacheFile.delete();
                            }

                            if (tosFileOutPut != null) {
                                tosFileOutPut.close();
                            }
                            if (in != null) {
                                in.close();
                            }
                        }
                    } else {
                        // Without a known size the whole value is held as one byte array, which is
                        // where an OutOfMemoryError can arise.
                        try {
                            in = new ByteArrayInputStream(getValueBytesForMime());
                            parseMimeMessage(in);
                        } catch (final Exception e) {
                            LogUtils.w("", " unload s/mime body error " + e.getMessage(), new Object[0]);
                            throw new IOException(e.getMessage());
                        } catch (final OutOfMemoryError e) {
                            LogUtils.w("", " unload s/mime body OutOfMemoryError", new Object[0]);
                            throw new IOException(e.getMessage());
                        } finally {
                            if (cacheFile != null) {
                                cacheFile.delete();
                            }
                            if (tosFileOutPut != null) {
                                tosFileOutPut.close();
                            }
                            if (in != null) {
                                in.close();
                            }
                        }
                    }
                    break;
                default:
                    skipTag();
                    break;
            }
        }

        // This runs after the MIME copy: type "2" gets an empty html field, type "4" is left as
        // is, and any other type, including the default "1", gets an empty text field.
        if (bodyType.equals("4")) {

        } else if (bodyType.equals("2")) {
            message.mHtml = "";
        } else {
            message.mText = "";
        }
    }

    protected void parseMimeMessage(InputStream inputStream) throws IOException, MessagingException {
        // Builds the MIME tree from the stream, then hands it with the account to the provider
        // utility; being protected, a subclass may override it.
        MimeMessage mime = new MimeMessage(inputStream);
        // 1: message is loaded completely
        Utilities.copyOneMessageToProvider(mContext, mime, message,
                1, false, mAccount);
    }

    public static void readChunk(final InputStream in, final OutputStream os, long size) throws IOException {
        byte[] buffer = new byte[CHUNK_SIZE];
        long sizeLeft = size;
        long len = 0;
        while (true) {
            // Asks for the remainder capped at CHUNK_SIZE, so the int cast below cannot overflow.
            long amountToRead = sizeLeft - len;
            if (amountToRead >= CHUNK_SIZE) {
                amountToRead = CHUNK_SIZE;
            }
            // Checked before any read, so a size of 0 reads and writes nothing.
            if (len == sizeLeft) {
                break;
            }
            int bytesRead = in.read(buffer, 0, (int) amountToRead);
            // A stream that ends early stops the copy with fewer than size bytes written and
            // raises no error.
            if (bytesRead < 0) {
                break;
            }
            len = len + bytesRead;
            os.write(buffer, 0, bytesRead);
        }
    }

    private void commit() {

    }
}
