/*
 * Extension point for the email sync parser; callers obtain an instance through getInstance, which
 * may return a class supplied by the extension loader. Every method here is a no-op or returns a
 * neutral value, so parsing with the base class keeps its default behavior. Files pass through
 * unchanged, no big file is created, no response is handled, and no deleted server ids are
 * reported.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.extension.HwExtensionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HwEmailSyncParserEx {
    public HwEmailSyncParserEx() {
    }

    public static HwEmailSyncParserEx getInstance() {
        // HwExtensionUtils.createObj is asked for an implementation of this class; when it yields
        // null, the plain base instance is used, so this method never returns null.
        HwEmailSyncParserEx hwEmailSyncParserEx = (HwEmailSyncParserEx)HwExtensionUtils.createObj(HwEmailSyncParserEx.class);
        if (hwEmailSyncParserEx == null) {
            hwEmailSyncParserEx = new HwEmailSyncParserEx();
        }
        return hwEmailSyncParserEx;
    }

    public void mimeBodyParser(MimeMessage mimeMessage, EmailContent.Message emailMessage,
                               byte[] mscb, File mimefile) throws MessagingException {}

    public void saveMimeAttachments(ArrayList<Part> legacyAttachments) throws MessagingException {}

    public void addContentId(String contentId) {}

    public void updateAttContentId(String location, EmailContent.Message msg,
                                   EmailContent.Attachment att, int len) {}

    public void clearContentIds() {}

    public void postCommit(EmailSyncParser parser,
                           final ArrayList<EmailContent.Message> newEmails,
                           Context context) {}

    /**
     * Returns the same file object, so callers keep working with the file they passed in.
     */
    public File changeFile(File file) {
        return file;
    }

    /**
     * Null here means that no big file was created for the given data size.
     */
    public File createBigFile(EmailSyncParser parser, int dataSize) throws IOException {
        return null;
    }

    /**
     * False reports that this extension saved no file.
     */
    public boolean isFileSaved() {
        return false;
    }

    /**
     * Callers receive null instead of a stream over the created file.
     */
    public InputStream getInputStream(File createdFile) throws IOException {
        return null;
    }

    public void setUsedByItemOperation(boolean usedByItemOperation) {
    }

    /** Huawei. BIN the big file and process binary data into writerStream */
    public void gotoBigfileProcessIfNeeded() throws Parser.BFException {
    }

    /** Huawei. set key-value field for attachment. */
    public void setSecurityByAttName(EmailContent.Message msg,
                                     Account mAccount, String fileName) {
    }

    public void parseChangeDraft (EmailContent.Message sd) {

    }

    /**
     * False reports that this extension did not handle the response tag.
     */
    public boolean parseResponse(EmailSyncParser parse, boolean isAddResponse, int responseTag)
            throws IOException {
        return false;
    }

    public void handleDraftChange(ContentResolver resolver,
                                  ArrayList<ContentProviderOperation> ops, int inco) {
    }

    public void handleUpsyncAdd(ContentResolver resolver,
                                ArrayList<ContentProviderOperation> ops, int inco) {
    }

    /**
     * Always returns null rather than an empty list.
     */
    public ArrayList<String> getDelServerIds() {
        return null;
    }

    public void setDraftChangeFlag(EmailSyncParser.DraftChange dc) {
    }
}
