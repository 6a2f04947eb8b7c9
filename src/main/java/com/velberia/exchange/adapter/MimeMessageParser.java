/*
 * Downloads an Exchange attachment that arrives inside a whole MIME message. A subclass's parse()
 * calls parseAttachment(), which first streams the response into mMimeOutputStream, then reports
 * status through the callback, then reads mEmlFile, picks one part by index and copies it to a
 * temp file in the cache directory. The index is the number after the last colon or "%3a" in the
 * attachment location, lowered by one for each sibling attachment that has a content ID and a
 * smaller location number. mOutFile holds the result for getCacheAttachmentFile() and
 * deleteCacheAttachmentFile().
 */
package com.velberia.exchange.adapter;

import com.android.exchange.adapter.Parser;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.AttachmentCancelException;
import com.velberia.emailcommon.TempDirectory;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.velberia.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.velberia.exchange.service.EasAttachmentLoader;
import com.velberia.log.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public abstract class MimeMessageParser extends Parser {

	protected final Context mContext;
	protected final OutputStream mMimeOutputStream;
	protected final EmailContent.Attachment mAttachment;
	protected final EasAttachmentLoader.ProgressCallback mCallback;
	protected final File mEmlFile;
	private static final String COLON = ":";
    private static final String COLON_ENCODED = "%3a";
	/**
	 * Static, so it serializes extraction across all instances; the finally block clears files in
	 * a temp directory that every instance shares.
	 */
	private static final Object PARSE_LOCK = new Object();
	/**
	 * Starts at 0 and nothing in this class changes it; getStatusCode() only reads it.
	 */
	protected int mStatus = 0;
	/**
	 * Stays null until a matching part is found and copied, so null means nothing was extracted.
	 */
	protected File mOutFile;

	public MimeMessageParser(final Context context, final InputStream in,
			final OutputStream mimeOutputStream,
			final EmailContent.Attachment attachment,
			final EasAttachmentLoader.ProgressCallback callback, final File emlFile)
			throws IOException {
		super(in);
		mContext = context;
		mMimeOutputStream = mimeOutputStream;
		mAttachment = attachment;
		mCallback = callback;
		mEmlFile = emlFile;
	}

	@Override
	public abstract boolean parse() throws IOException,
			AttachmentCancelException;

	private void saveMimeMessage() throws IOException,
			AttachmentCancelException {
		// Copies the raw response from the parser input into mMimeOutputStream, passing the
		// attachment size, id and progress callback along.
		ItemOperationsParser.readChunked(getInput(), mMimeOutputStream,
				mAttachment.mSize, mCallback, mAttachment.mId);
	}

	/**
	 * partIndex counts attachment parts first, then image viewables with a content ID, in the
	 * order collectParts fills the two lists.
	 */
	private void parseAttachment(final int partIndex) throws IOException {
		synchronized (PARSE_LOCK) {
		InputStream attachmentInputStream = null;
		FileOutputStream fout = null;
		File collectTmpFile = null;
		FileInputStream fis = null;
		try {
			collectTmpFile = mEmlFile;
			final ArrayList<Part> viewables = new ArrayList<Part>();
			final ArrayList<Part> attachments = new ArrayList<Part>();
			fis = new FileInputStream(collectTmpFile);
            try {
                MimeMessage message = new MimeMessage(fis);
                MimeUtility.collectParts(message, viewables, attachments);

                // Indexes past the attachment parts continue among the inline images of the viewables
                if (attachments.size() > partIndex) {
                    attachmentInputStream = attachments.get(partIndex)
                                                       .getBody()
                                                       .getInputStream();
                } else {
                    // Counting resumes at the attachment count: with 2 attachments and partIndex
                    // 3, the second image viewable with a content ID is chosen.
                    int iCurrItemIndex = attachments.size();
                    for (Part part : viewables) {
                        if (part.getContentId() != null &&
                            part.getMimeType().startsWith("image")) {
                            if (iCurrItemIndex == partIndex) {
                                attachmentInputStream = part.getBody().getInputStream();
                                break;
                            } else {
                                ++ iCurrItemIndex;
                            }
                        }
                    }
                }
                // When no part matches, no temp file is created and mOutFile keeps its earlier
                // value.
                if (attachmentInputStream != null) {
                    mOutFile = File.createTempFile("eas_", "tmp",
                            mContext.getCacheDir());
                    fout = new FileOutputStream(mOutFile);
                    IOUtils.copy(attachmentInputStream, fout);
                }
            } catch (MessagingException e) {
                LogUtils.w(LogUtils.TAG,
                        "Error in parsing eml file exception", e);
                // A MIME parse failure is logged and swallowed rather than thrown, and any temp
                // file mOutFile points to is deleted.
                deleteCacheAttachmentFile();
            }
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (attachmentInputStream != null) {
				attachmentInputStream.close();
			}
			if (fout != null) {
				fout.close();
			}
		    // Deletes every file named "body..." in the shared temp directory, whichever instance
		    // made it, which is why the whole method runs under PARSE_LOCK.
		    final File tempDirectory = TempDirectory.getTempDirectory();
            for (File f : tempDirectory.listFiles()) {
                if (f.getName().startsWith("body")) {
                    if (!f.delete()) {
                        LogUtils.w(LogUtils.TAG,
                                "Parse big attachment exception, failed to delete temp file " + f.getName());
                    }
                }
            }
		}
		}
	}

	// 解析附件位置(附件可能存在self或inline)
    private int parseAttachmentIndex() throws IOException {
        // A null attachment, an empty location or one with neither separator fails with
        // IOException before any query runs.
        if (mAttachment == null) {
            throw new IOException("Attachment is null, throw up...");
        }
        String location = mAttachment.mLocation;
        if (TextUtils.isEmpty(location)) {
            throw new IOException("Attachment location null, throw up...");
        }
        if (!location.contains(COLON) && !location.contains(COLON_ENCODED)) {
            throw new IOException("Attachment location not standard, throw up...");
        }
        int attachmentIndex = parseLocation(location);
        // Index 0 skips the query and is returned unchanged.
        if (attachmentIndex != 0) {
            Cursor cursor = null;
            try {
                // Reads location and content ID of every attachment row with the same message key,
                // this attachment included.
                cursor = mContext.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                        new String[] { "location", "contentId" }, "messageKey == "
                                + mAttachment.mMessageKey, null, null);
                if (cursor != null) {
                    int selfIndex = attachmentIndex;
                    while (cursor.moveToNext()) {
                        String contentId = cursor.getString(1);
                        int index = parseLocation(cursor.getString(0));
                        // Only rows with a content ID and a strictly smaller location number lower
                        // the index; the attachment's own row never counts. Example: location
                        // "x:3", siblings at 0 and 1 with content IDs and one at 2 without, gives
                        // 3 - 2 = 1.
                        if (!TextUtils.isEmpty(contentId) && index < attachmentIndex) {
                            if (--selfIndex < 0) {
                                throw new IOException("Attachment real index is smaller than 0, throw up...");
                            }
                        }
                    }
                    attachmentIndex = selfIndex;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return attachmentIndex;
    }

    /**
     * Takes the text after the last separator as an integer: "a:b:5" gives 5, "m%3a7" gives 7,
     * empty gives 0; a non-numeric suffix throws NumberFormatException.
     */
    private int parseLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return 0;
        }
        int n;
        int delCount;
        if (location.contains(COLON)) {
            n = location.lastIndexOf(COLON);
            delCount = 1;
        } else {
            n = location.lastIndexOf(COLON_ENCODED);
            delCount = 3;
        }
        return Integer.parseInt(location.substring(n + delCount));
    }

	/**
	 * True only when a temp file was recorded and the delete succeeded.
	 */
	public boolean deleteCacheAttachmentFile() {
		if (mOutFile != null) {
			return mOutFile.delete();
		}
		return false;
	}

	/**
	 * Save the attachment represented by the loader to the file system
	 */
	private void saveAttachment() throws IOException {
		// The index is worked out first, so a bad location throws before the EML file is opened.
		parseAttachment(parseAttachmentIndex());
	}

	/**
	 * Get the cache attachment file, if the file is null, attachment cannot load completely.
	 */
	public File getCacheAttachmentFile() {
		if(mOutFile == null) {
			return null;
		}
		// Hands back a new File for the same path rather than the field itself.
		return new File(mOutFile.getAbsolutePath());
	}

	/**
	 * 封装下载附件操作
	 * 
	 * @throws AttachmentCancelException
	 * @throws IOException
	 */
	protected void parseAttachment() throws IOException,
			AttachmentCancelException {
		// Save the MIME message to the output stream
		saveMimeMessage();
		// A RemoteException from the callback is only printed, so extraction still goes ahead.
		try {
			mCallback.mCallback.loadAttachmentStatus(mAttachment.mMessageKey,
					mAttachment.mId, 2,
					Integer.MAX_VALUE, "");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		saveAttachment();
	}

	public int getStatusCode() {
		return mStatus;
	}
}
