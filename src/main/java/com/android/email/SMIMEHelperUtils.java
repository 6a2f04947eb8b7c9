/*
 * Decrypts or verifies S/MIME and PGP mail, stores the readable result as database rows and files,
 * and reports progress to registered callbacks. For S/MIME, handleSmimeMessage either starts the
 * payload download for encrypted mail or goes straight to continueHandlingSmimeMessage for signed
 * mail. That method decrypts or parses through SMIMEHelper, builds rows in
 * buildResultSMIMEMessage, then caches the signer certificates or checks their revocation.
 * continueHandlingPGPMessage follows the same shape through PGPHelper and buildResultPGPMessage.
 * The result waits in mProcessedMessage until getDecryptedMsg reads it or a clear method drops it,
 * and user-facing outcomes go out through the listeners in mListeners.
 */
package com.android.email;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.webkit.MimeTypeMap;

import com.android.email.util.EmailFeature;
import com.android.emailcommon.cac.CACException;
import com.android.emailcommon.cac.CACManager;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.mail.Snippet;
import com.android.emailcommon.pgp.PGPHelper;
import com.android.emailcommon.pgp.PGPKeyException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.PolicySet;
import com.android.emailcommon.smime.CertificateMgr;
import com.android.emailcommon.smime.CertificateUtil;
import com.android.emailcommon.smime.RecipientIdNotFoundException;
import com.android.emailcommon.smime.SMIMEHelper;
import com.android.emailcommon.smime.SignVerifyException;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.TimeLap;
import com.android.emailcommon.utility.Utility;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.util.encoders.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.mail.BodyPart;

import org.apache.commons.io.IOUtils;

/**
 *  Decrypts and verifies S/MIME and PGP messages
 */
public class SMIMEHelperUtils implements CACManager.OnStatusChangeListener {
    /**
     * Tag for most log lines here; the PGP path logs under "OpenPGP" and saveAttachmentBody under
     * "Email", so filtering by this tag alone misses those lines.
     */
    private static final String TAG = "SMIMEUtils";

    /**
     * Callback interface that a result listener needs to implement.
     * When the attachment is downloaded, or an error has occured
     * during processing, these methods will be called.
     */
    public interface SMIMEUtilsCallback {
        /**
         * Updates the attachmentview data
         * @param attachmentId Is the corresponding attachment View Id.
         * @param toEnable Is the boolean enable/disable the attachment view.
         * @param attachmentName Is the updated attachment name.
         */
        void updateAttachmentCallback(long attachmentId, boolean toEnable, String attachmentName);
        /**
         * Display the toast message.
         * @param id Is the string resource id.
         * @param messageId Is the relative message id.
         */
        void displayToast(int id, long messageId);
        /**
         * Set the progressbar for the attachment view .
         * @param toEnable Is the boolean enable/disable the progressbar for attachment view.
         * @param attachmentId Is the corresponding attachment view Id.
         * @param id Is the dialog type.
         * @param messageId Is the relative message id.
         */
        void attachmentProgress(boolean toEnable, long attachmentId, int id, long messageId);
        /**
         * Finish the caller.
         */
        void finish();
        /**
         * Set the message changed.
         * @param messageId Is the relative message id.
         */
        void messageChanged(long messageId);
        /**
         * Set true if downloading Smime attachments are enabled.
         * @param downloadSmimeAttachment Is the boolean enable/disable the downloading
         *                                Smime attachments.
         */
        void setDownloadSmimeAttachment(boolean downloadSmimeAttachment);
        /**
         * Present an information dialog when cert is not installed in the device.
         */
        void certIsNotInstalled();
        /**
         * Inform the user about the revocation status of the signer certificates.
         * @param noValidCertListWithErrorMsg message details.
         */
        void informRevocationStatus(HashMap<String, String> noValidCertListWithErrorMsg);
    }

    /**
     * Simple class name of the context passed in; in this class it is only written to the log by
     * the constructor.
     */
    private String className;
    /**
     * Context behind every provider query, content resolver update, attachment path and credential
     * lookup made here.
     */
    private Context mContext;
    /**
     * Message being handled. Its mEncrypted and mSigned flags pick the branch in each processing
     * method, with encrypted checked first, and its id and account key locate the attachments.
     * handleSmimeMessage replaces it, so a later continue call works on the newest message given.
     */
    private EmailContent.Message mMessage;

    /**
     * Result of the last build step, read by getDecryptedMsg and dropped by the clear methods.
     * verifyAndAddRecipientCertInStorage and the revocation branch write mVerified on it, so it
     * must be built before either of them runs, as continueHandlingSmimeMessage does.
     */
    private EmailContent.Message mProcessedMessage;

    /**
     * Used only to start the download of the S/MIME attachment in handleSmimeMessage.
     */
    private Controller mController;    

    /**
     * Private, so instances come only from getSMIMEUtils; the message can be replaced later by
     * handleSmimeMessage, while the context and controller stay fixed for the instance's life.
     */
    private SMIMEHelperUtils(Context context, EmailContent.Message message, Controller controller) {
        mContext = context;
        mMessage = message;
        mController = controller;
        className = mContext.getClass().getSimpleName();
        Log.d(TAG, "className =" + className);
    }

    /**
     * Builds a new instance on every call. The lock covers only construction, and the listeners
     * and processed message belong to the returned instance alone.
     */
    public static synchronized SMIMEHelperUtils getSMIMEUtils(Context context, EmailContent.Message message, Controller controller) {
        return new SMIMEHelperUtils(context, message, controller);
    }

    /**
     * Maps an attachment content URI to a file under the cache directory. The first two path
     * segments are taken as account id and attachment id. For segments "3" and "17" it first
     * removes the database-path folder "3.db_att" with its files, ignoring any error, then returns
     * cacheDir/3.db_att/17. The returned file is neither created nor checked, and a URI with fewer
     * than two segments throws IndexOutOfBoundsException from List.get.
     */
    public File getAttachmentFile(Uri contentUri) throws FileNotFoundException {
        List<String> list;
        String accountId;
        String attachmentId;
        File directory;
        list = contentUri.getPathSegments();
        accountId = list.get(0);
        attachmentId = list.get(1);

        // Folder of the same name under the database path; only this one is cleared, and the cache
        // folder returned below is left as it is.
        directory = mContext.getDatabasePath(accountId + ".db_att");

        // Files are deleted one level deep before the folder, because File.delete does not remove
        // a non-empty directory; a sub-folder would keep the folder in place.
        try {
            if (directory.exists()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File fl : files) {
                        if (fl.exists()) {
                            fl.delete();
                        }
                    }
                }
                directory.delete();
            }
        }
        catch(Exception ex) {
            //ignore
        }

        directory = new File(mContext.getCacheDir(), accountId + ".db_att");
        return new File(directory, attachmentId);
    }

    /**
     * Check whether the revocation process is enabled or disable in the MDM.
     * @return boolean True when Revocation process is enabled else false.
     */
    private boolean isRevocationProcessEnabled() {
        // Reads the flag from the certificate policy through the secure content provider,
        // defaulting to false. Any exception is printed and also yields false, so a failing
        // provider counts as revocation checking turned off.
        boolean isRevocationCheckEnabled = false;
        try {
            isRevocationCheckEnabled = Utility.getBooleanFromSecContentProvider(
                    mContext, Utility.getCertificatePolicy(), null,
                    "isRevocationCheckEnabled", false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRevocationCheckEnabled;
    }

    /**
     * Retrieve the email address from the given cert.
     * @param cert Certificate from which the EmailAddress is extracted.
     * @return String EmailAddress if the given Cert contains else returns empty String.
     * @throws CertificateEncodingException
     * @throws IOException
     */
    private String getEmailAddressFromCert(X509Certificate cert) throws CertificateEncodingException, IOException {
        // Since getEmailAddresses stops at the first e-mail attribute, the set holds at most one
        // entry. The result is therefore that lower-cased address, or an empty string for a null
        // certificate or one without an address.
        String mailAddress = "";
        if (cert != null) {
            Set<?> certEmails = getEmailAddresses(cert);
            if(certEmails != null && !certEmails.isEmpty()) {
                Iterator<?> certEmailAddr = certEmails.iterator();
                StringBuffer sb = new StringBuffer(60);
                boolean first = true;
                while (certEmailAddr.hasNext()) {
                    sb.append((String) certEmailAddr.next());
                    if (first) {
                        first = false;
                    } else {
                        sb.append(", ");
                    }
                }
                mailAddress = sb.toString();
            }
        }
        return mailAddress;
    }

    /**
     * Retrieve the emailAdress set from the given cert
     * @param cert Certificate from which the emailAddress is extracted.
     * @return the lower-cased email address of the certificate subject, if any
     * @throws IOException
     * @throws CertificateEncodingException
     */
    public static Set<?> getEmailAddresses(X509Certificate cert) throws IOException,
            CertificateEncodingException {
        Set addresses = new HashSet();
        X509Principal dn = PrincipalUtil.getSubjectX509Principal(cert);
        Vector oids = dn.getOIDs();
        Vector names = dn.getValues();
        for (int i = 0; i < oids.size(); i++) {
            if (oids.get(i).equals(X509Principal.EmailAddress)) {
                String emailAddr = ((String) names.get(i)).toLowerCase();
                addresses.add(emailAddr);
                break;
            }
        }
        return addresses;
    }

    /**
     * Stores signer certificates in the certificate cache provider. validateCertificates returns
     * one status per input index. Entries with status 1 that carry an e-mail address and a
     * certificate are queued for insert, and any other status marks mProcessedMessage as not
     * verified. A null status list does nothing, and batch failures are only printed, so the
     * caller is not told when the cache stays unchanged.
     */
    private void verifyAndAddRecipientCertInStorage(CertificateUtil.RecipientCertificate[] recipientCertificates)
            throws CertificateEncodingException {
        ArrayList<Integer> validationStatus;
        // first controls the separator, so the selection reads "email = ? " for the first address
        // and adds " OR email = ? " for each further one.
        boolean first = true;

        validationStatus = CertificateUtil.validateCertificates(recipientCertificates, mMessage.mAccountKey,mContext);
        if (validationStatus != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            StringBuilder delSelection = new StringBuilder();
            ArrayList<String> delSelectionArgs = new ArrayList<String>();
            int size = validationStatus.size();
            for (int i=0; i<size; i++) {
                if(validationStatus.get(i) == 1) {
                    CertificateUtil.RecipientCertificate recipientCertificate = recipientCertificates[i];
                    String emailAddr = null;
                    // Takes the subject's EmailAddress values and keeps the last one before the
                    // first null; it is used only when the certificate object came without an
                    // address.
                    Vector<?> vector = PrincipalUtil.getSubjectX509Principal(recipientCertificate.mCertificate).getValues( 
                            X509Name.EmailAddress);
                    for(Object obj : vector) {
                        if(obj == null) {
                            break;
                        } else {
                            emailAddr = (String)obj;
                        }
                    }
                    if (recipientCertificate.mEmailAddress == null) {
                        recipientCertificate.mEmailAddress = emailAddr;
                    }
                    // Entries without an address or certificate are skipped silently and do not
                    // clear mVerified.
                    if (recipientCertificate.mEmailAddress != null
                            && recipientCertificate.mEmailAddress.length() > 0
                            && recipientCertificate.mCertificate != null) {
                        if (first) {
                            delSelection.append("email").append(" = ? ");
                            first = false;
                        } else {
                            delSelection.append(" OR ").append("email").append(" = ? ");
                        } 
                        // Each queued address gets a matching argument, so the delete built below
                        // covers every address being inserted; certificates for a@x and b@x give
                        // "email = ?  OR email = ? " with arguments [a@x, b@x].
                        delSelectionArgs.add(recipientCertificate.mEmailAddress);
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EmailContent.CertificateCacheColumns.CONTENT_URI);
                        ContentValues values = new ContentValues();
                        values.put("email", recipientCertificate.mEmailAddress);
                        // The DER encoding is stored as a Base64 string in the certificate column.
                        String base64EncodedCertStr = new String(Base64.encode(recipientCertificate.mCertificate.getEncoded()));
                        values.put("certificate", base64EncodedCertStr);
                        ContentProviderOperation operation = builder.withValues(values).build();
                        ops.add(operation);
                    }
                } else {
                    mProcessedMessage.mVerified = false;
                }
            }
            if(ops.size() > 0) {
                try {
                    // The delete is put at index 0 after the inserts are queued, so applyBatch
                    // removes the old rows first and each address ends up with only the new
                    // certificates. Two certificates with the same address are both inserted,
                    // since the delete runs once before them.
                    ContentProviderOperation operation1 = ContentProviderOperation.newDelete(EmailContent.CertificateCacheColumns.CONTENT_URI).withSelection(delSelection.toString(), delSelectionArgs.toArray(new String[delSelectionArgs.size()])).build();
                    ops.add(0, operation1);
                    mContext.getContentResolver().applyBatch("com.android.email.provider", ops );
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns a decrypted or parsed S/MIME result into stored rows. It reloads the original message,
     * clears its message id, sets mDeleteHidden and saves it; the stored copy's id then goes to
     * mDecryptedMessageId while mId gets the original id back, so callers see the original id with
     * a link to the copy. Returns null when the input or the original row is missing.
     */
    private EmailContent.Message buildResultSMIMEMessage(SMIMEHelper.Message smimeMsg) throws MessagingException, IOException {
        EmailContent.Message retMessage;
        if (smimeMsg == null) {
            retMessage = null;
        } else {
            boolean hasAttachments = false;
            if (smimeMsg.mAttachments.size() > 0) {
                hasAttachments = true;
            }

            retMessage = EmailContent.Message.restoreMessageWithId(mContext, mMessage.mId);
            if (retMessage == null) {
                retMessage = null;
            } else {
                retMessage.mMessageId = null;
                // The -1 id and the null mMessageId let the copy be stored apart from the
                // original; the id it is stored under is read back after saving.
                retMessage.mId = -1;
                retMessage.mFlagAttachment = hasAttachments;
                retMessage.mSigned = smimeMsg.mSigned;
                retMessage.mVerified = smimeMsg.mVerified;
                retMessage.mHtml = smimeMsg.mHtmlBodyText;
                // When only HTML came back, plain text is derived from it; otherwise the plain
                // text is used as it is, even when HTML also exists.
                if (smimeMsg.mBodyText == null && smimeMsg.mHtmlBodyText != null)
                    retMessage.mText = Snippet.fromHtmlTextForContent(smimeMsg.mHtmlBodyText);
                else
                    retMessage.mText = smimeMsg.mBodyText;

                // mProcessed is false only for signed but not encrypted input: signed only gives
                // false, while encrypted, or neither flag, gives true. getDecryptedMsg returns the
                // result only when this is true.
                retMessage.mProcessed = !mMessage.mSigned || mMessage.mEncrypted;
                retMessage.mFlagRead = false;
                // Clears bit 0x800 on the copy's flags for any signed input.
                if (mMessage.mSigned) retMessage.mFlags &= ~0x800;
                EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(mContext, mMessage.mId);
                if (body == null) {
                    body = new EmailContent.Body();
                }
                // The body is detached from the original row here; the variable is reloaded after
                // saving and is then used only for logging.
                body.mId = -1;
                body.mMessageKey = -1;
                body.mHtmlContent = smimeMsg.mHtmlBodyText;
                if (smimeMsg.mBodyText == null && smimeMsg.mHtmlBodyText != null) {
                    body.mTextContent = Snippet.fromHtmlTextForContent(smimeMsg.mHtmlBodyText);
                } else {
                    body.mTextContent = smimeMsg.mBodyText;
                }
                // saved body object is restored after this step with new mId value
                retMessage.mDeleteHidden = 1;
                if (retMessage.isSaved()) {
                    retMessage.update(mContext, retMessage.toContentValues());
                } else {
                    retMessage.save(mContext);
                }

                // Reloaded by the copy's new id before mId is switched back; after this the body
                // appears only in the log line below.
                body = EmailContent.Body.restoreBodyWithMessageId(mContext, retMessage.mId);
                retMessage.mDecryptedMessageId = retMessage.mId;
                retMessage.mId = mMessage.mId;

                EmailContent.Attachment[] oldAttmts = EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext,
                        mMessage.mId);

                Log.d(TAG,"Decrypted message ID : " + retMessage.mId + " retMessage.mDecryptedMessageId : " + retMessage.mDecryptedMessageId
                        + " body ID : " + body.mId + " Body messageKey : " + body.mMessageKey);

                if (hasAttachments) {

                    // Each result attachment becomes a new row. hasNormalAttachemts turns true
                    // once any attachment has mIsInline 0 and ends up as the copy's attachment
                    // flag.
                    boolean hasNormalAttachemts = false;
                    ArrayList<EmailContent.Attachment> atts = new ArrayList<EmailContent.Attachment>();
                    for (int i = 0, size = smimeMsg.mAttachments.size(); i < size; i++) {
                        SMIMEHelper.Attachment att = smimeMsg.mAttachments.get(i);
                        EmailContent.Attachment newAttachment = new EmailContent.Attachment();
                        newAttachment.mEncoding = att.mEncoding;
                        newAttachment.mSize = att.mSize;

                        // For encrypted or signed input, a missing file name becomes the
                        // attachment-message prefix plus ".eml", so the MIME type below comes from
                        // the .eml extension and later runs can match the row by that prefix.
                        if (mMessage.mEncrypted == true || mMessage.mSigned == true) {

                            if (att.mFileName == null) {
                                newAttachment.mFileName = EmailContent.Message.ATTACHMENT_MESSAGE_PREFIX + ".eml";
                            } else {
                                newAttachment.mFileName = att.mFileName;
                            }
                        } else {
                            newAttachment.mFileName = att.mFileName;
                        }
                        newAttachment.mContentId = att.mContentId;
                        newAttachment.mIsInline = att.mIsInline;
                        // The MIME type comes only from the file name's extension, not from the
                        // part's headers.
                        newAttachment.mMimeType = getMimeTypeFromFileName(newAttachment.mFileName);
                        newAttachment.mAccountKey = mMessage.mAccountKey;
                        // New attachments point at the stored copy, except for signed-only input,
                        // where the next check points them at the original message.
                        newAttachment.mMessageKey = retMessage.mDecryptedMessageId;
                        if (newAttachment.mIsInline == 0) {
                            hasNormalAttachemts = true;
                        }

                        if (mMessage.mSigned == true && mMessage.mEncrypted == false) {
                            newAttachment.mMessageKey = mMessage.mId;
                        }

                        // Removes the first old attachment of the original message whose file name
                        // equals this one, or contains the attachment-message prefix, and whose
                        // inline flag matches. Both its file and its row are deleted, so
                        // reprocessing does not leave two copies; only one old entry goes per new
                        // attachment.
                        if (oldAttmts != null) {
                            int oldAttmtCnt = oldAttmts.length;
                            for (int idx =0; idx < oldAttmtCnt; idx++ ) {
                                if ( (oldAttmts[idx].mFileName.equals(att.mFileName)
                                        || oldAttmts[idx].mFileName.contains(EmailContent.Message.ATTACHMENT_MESSAGE_PREFIX)) && att.mIsInline
                                        == oldAttmts[idx].mIsInline) {
                                    File attachmentFile = AttachmentUtilities.getAttachmentFilename(mContext, mMessage.mAccountKey, oldAttmts[idx].mId);
                                    if (attachmentFile.exists()) {
                                        attachmentFile.delete();
                                    }
                                    EmailContent.delete(mContext, EmailContent.Attachment.CONTENT_URI, oldAttmts[idx].mId);
                                    break;
                                }
                            }
                        }
                        // The body is copied only when save returned a URI whose text contains
                        // "attachment"; saveAttachmentBody relies on the mId this save assigns.
                        Uri attmtUri = newAttachment.save(mContext);

                        if (attmtUri != null && attmtUri.toString().contains("attachment")) {
                            saveAttachmentBody(mContext, smimeMsg.mAttachments.get(i).mAttachmentBody, newAttachment, mMessage.mAccountKey);
                        }

                        // For encrypted input an inline attachment is saved a second time as a new
                        // row under the original message, so inline content resolves for both the
                        // original and the copy; no body is copied for that second row.
                        if (mMessage.mEncrypted == true) {
                            if (newAttachment.mIsInline == 1) {
                                newAttachment.mMessageKey = mMessage.mId;
                                newAttachment.mId = -1;
                                newAttachment.save(mContext);
                            }
                        }

                        Log.d(TAG,"attachment1 : " + newAttachment.mFileName + " / " + newAttachment.mContentId + "/ " + newAttachment.mIsInline + " / " + newAttachment.mMessageKey);
                        atts.add(newAttachment);
                    }

                    Log.d(TAG, "retMessage.mFlagAttachment = " + retMessage.mFlagAttachment
                            + " hasNormalAttachemts = " + hasNormalAttachemts);

                    // The copy's attachment flag is corrected when only inline parts exist: two
                    // inline images give hasAttachments true but hasNormalAttachemts false, so
                    // flagAttachment false is written to the copy's row.
                    ContentValues msg = new ContentValues();
                    ContentResolver res = mContext.getContentResolver();
                    if (retMessage.mFlagAttachment != hasNormalAttachemts) {
                        retMessage.mFlagAttachment = hasNormalAttachemts;
                        msg.put("flagAttachment", hasNormalAttachemts);
                        res.update(EmailContent.Message.CONTENT_URI, msg, "_id=?",
                                new String[]{Long.toString(retMessage.mDecryptedMessageId)});
                    }

                    // For signed-only input the original row is also marked as having attachments
                    // when a non-inline one exists; this code never clears that flag.
                    if (mMessage.mSigned == true && mMessage.mEncrypted==false) {
                        if (hasNormalAttachemts) {
                            msg.clear();
                            msg.put("flagAttachment", true);
                            res.update(EmailContent.Message.CONTENT_URI, msg, "_id=?",new String[]{
                                Long.toString(mMessage.mId)});
                        }
                    }

                    retMessage.mAttachments = atts;
                }
            }
        }
        return retMessage;
    }

    /**
     * Set from downloadSmimeAttachment at the start of continueHandlingSmimeMessage; in the signed
     * branch, a false value makes listeners switch into download mode with progress type 1 while
     * the signature is checked.
     */
    private boolean mSignedOnly = false;
    /**
     * Decrypt the encrypted Message or retrieve the plain text from the signed message.
     * @param smimeAttachmentId Is the id of the downloaded S/MIME attachment.
     * @param unDownloadedAttachmentId Is the id of the attachment whose download was requested.
     * @param downloadSmimeAttachment True when the S/MIME attachment has been downloaded.
     * @param CacCertMgr Is the certificate manager (unused).
     */
    public void continueHandlingSmimeMessage(long smimeAttachmentId, long unDownloadedAttachmentId, boolean downloadSmimeAttachment, CertificateMgr CacCertMgr) {
        // Second stage of S/MIME handling, and the whole stage for signed mail. It decrypts the
        // downloaded attachment with the account's key or parses the signed attachment, builds the
        // result through buildResultSMIMEMessage, then caches the signer certificates or runs a
        // revocation check. Every exit, including early returns and caught exceptions, passes
        // through the finally block, which ends download mode, clears progress with -1 and reports
        // messageChanged, so listeners may receive those calls twice.
        Account acc = null;
        try {
            File output = null;

            mSignedOnly = downloadSmimeAttachment;
            
            /**
             * check if message is from external source i.e.  message/rcf822 attachment
             */

            boolean isEMLMsg = mMessage.mServerId.contains(EmailContent.Message.ATTACHMENT_MESSAGE_PREFIX);
            // isEMLMsg, found just above from the server id, marks a message taken from an
            // attached message and later picks the revocation mode. displayP7sVerifyingFailed
            // records a SignVerifyException whose partial result is still used.
            SMIMEHelper.Message smimeMsg = null;
            boolean displayP7sVerifyingFailed = false;
            // In download mode, a call for any attachment other than the one awaited returns at
            // once, apart from the finally block, and the input file is the downloaded
            // attachment's full path.
            if (downloadSmimeAttachment) {
                setDownloadSmimeAttachment(false);
                if (smimeAttachmentId != unDownloadedAttachmentId)
                    return;

                if (mMessage.mEncrypted) {
                    attachmentProgress(true, smimeAttachmentId, 2);
                }

                String filepath = AttachmentUtilities.getAttachmentFullPath(mContext, mMessage.mAccountKey, smimeAttachmentId);
                output = new File(filepath);
            }
            TimeLap.getLap(TimeLap.LAPTIME_ID_DECRYPTION).event("after attachment download");
            acc = Account.restoreAccountWithId(mContext, mMessage.mAccountKey);
            // Encrypted path: the account must exist here, since its address is read straight
            // away.
            if (mMessage.mEncrypted) {

                boolean useCACCredentials = CACManager.isCredentialAccount(mContext, acc.getEmailAddress());

                TimeLap.getLap(TimeLap.LAPTIME_ID_DECRYPTION).event("after helper Created");
                SMIMEHelper helper = new SMIMEHelper(mContext, acc);
                PrivateKey pKey = null;
                X509Certificate userCert = null;

                CertificateMgr certMgr = null;
                String certAlias = null;
                // With smart-card credentials a non-zero card state throws CACException, which the
                // catch below turns into a certificates-not-ready toast. The encryption alias
                // comes from getURIAlias in that case, and also for normal credentials when
                // smart-card auth is enabled; otherwise the account's mEncryptKeyAlias is used.
                if (useCACCredentials) {
                    Log.i(TAG, " Using Smartcard credential  ");
                    int smartCardStatus = CACManager.getCACState(mContext);
                    if (smartCardStatus != 0) {
                        throw new CACException(smartCardStatus);
                    }
                    certMgr = new CertificateMgr(EmailUtility.getDeviceId(mContext),mContext);
                    certAlias = getURIAlias(CACManager.getAliasForEncryption(acc.getEmailAddress()));
                } else {
                    Log.i(TAG, " Using normal credential  ");
                    certMgr = new CertificateMgr(EmailUtility.getDeviceId(mContext),mContext);
                    if (!CACManager.isSCAuthEnabled()) certAlias = acc.mEncryptKeyAlias;
                    else certAlias = getURIAlias(CACManager.getAliasForEncryption(acc.getEmailAddress()));
                }
                pKey = (PrivateKey) certMgr.getPrivateKey(certAlias);
                userCert = certMgr.getCertificate(certAlias);
                // Without a private key the user is told the certificate is missing, after
                // progress type 3 is sent.
                if (pKey == null) {
                    attachmentProgress(false, smimeAttachmentId, 3);
                    certIsNotInstalled();
                    return;
                }
                TimeLap.getLap(TimeLap.LAPTIME_ID_DECRYPTION).event("after Certificate mgr created");
                // No file means this call did not follow a download, so there is nothing to
                // decrypt yet; the return is silent apart from the finally block.
                if (output == null) {
                    return;
                }
                // A SignVerifyException still carries the decrypted message; it is kept and
                // flagged so a verify-failed toast can follow.
                try {
                    smimeMsg = helper.decryptMessage(output, pKey, userCert, certAlias, mContext);
                }catch(SignVerifyException ex) {
                    ex.printStackTrace();
                    displayP7sVerifyingFailed = true;
                    smimeMsg = ex.getSMIMEMsg();
                }
                TimeLap.getLap(TimeLap.LAPTIME_ID_DECRYPTION).event("after decrypMessage()");
            } else if (mMessage.mSigned) {
                SMIMEHelper helper = new SMIMEHelper(mContext);
                if (!mSignedOnly) {
                    setDownloadSmimeAttachment(true);
                    attachmentProgress(true, smimeAttachmentId, 1);
                }
                EmailContent.Attachment[] allAtts = EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, mMessage.mId);
                EmailContent.Attachment p7sAttachment = null;
                for (EmailContent.Attachment att : allAtts) {
                    if (att.mFileName.trim().toLowerCase().endsWith("p7s")) {
                        AttachmentUtilities.getAttachmentUri(mMessage.mAccountKey, att.mId);
                        p7sAttachment = att;
                        break;
                    }
                }

                // Without a .p7s attachment the message cannot be checked, so handling stops with
                // a parse-error toast.
                if (p7sAttachment == null) {
                    displayToast(R.string.message_view_parsing_signed_message_error);
                    return;
                }

                Uri resolvedAttachmentUri = null;
                Uri smimeAttUri = AttachmentUtilities.getAttachmentUri(mMessage.mAccountKey, p7sAttachment.mId);

                // If the attachment id cannot be resolved to a content URI, the .p7s attachment
                // row is deleted along with the error toast.
                try {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    resolvedAttachmentUri = AttachmentUtilities.resolveAttachmentIdToContentUri(contentResolver, smimeAttUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    displayToast(R.string.message_view_parsing_signed_message_error);
                    Uri uri = ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, p7sAttachment.mId);
                    ContentResolver resolver = mContext.getContentResolver();
                    resolver.delete(uri, null, null);
                    return;
                }
                try {
                    // Outside download mode the file comes from getAttachmentFile, which clears
                    // the matching database-path folder first.
                    if (output == null) {
                            output = getAttachmentFile(resolvedAttachmentUri);
                    }

                    if (output != null) {
                        smimeMsg = helper.parseSignedMessage(output);
                    }

                    // signature is not verified
                    if (smimeMsg != null && !smimeMsg.mVerified) {
                        displayToast(R.string.message_view_verification_failed);
                    }
                    else if(smimeMsg != null && smimeMsg.mVerified) {
                        displayToast(R.string.message_view_signed_msg_verifying_success);
                    }

                } catch(SignVerifyException ex) {
                    ex.printStackTrace();
                    displayP7sVerifyingFailed = true;
                    smimeMsg = ex.getSMIMEMsg();
                } catch (Exception e) {
                    // Any other parse failure ends the call with the parse-error toast and no
                    // result built.
                    displayToast(R.string.message_view_parsing_signed_message_error);
                    return;
                }
            }
            // Process the message
            if (smimeMsg != null) {
                // The result is built before the certificate steps because both of them may set
                // mVerified on it.
                mProcessedMessage = buildResultSMIMEMessage(smimeMsg);
                if (smimeMsg.mSignerCerts != null) {
                    if(acc == null) acc = Account.restoreAccountWithId(mContext, mMessage.mAccountKey);
                    // One RecipientCertificate per signer certificate, in the same order, each
                    // with its address from getEmailAddressFromCert; that order is what lets
                    // revocation results be matched back by index.
                    CertificateUtil.RecipientCertificate[] certificates = new CertificateUtil.RecipientCertificate[smimeMsg.mSignerCerts.length]; 
                    for(int i = 0; i < certificates.length; i++) {
                        String mailAddress = "";
                        X509Certificate cert = null;
                        if (smimeMsg.mSignerCerts != null) {
                            cert = smimeMsg.mSignerCerts[i];
                            mailAddress = getEmailAddressFromCert(cert);
                        }
                        certificates[i] = new CertificateUtil.RecipientCertificate(mailAddress, cert);
                    }
                    // Caching is used when revocation checking is off and either an account exists
                    // or the message is not an attached one; otherwise revocation is checked. For
                    // example, revocation off with no account and an attached message still goes
                    // to the revocation branch, and revocation on always does.
                    if (!isRevocationProcessEnabled() && (acc != null || !isEMLMsg)) {
                        verifyAndAddRecipientCertInStorage(certificates);
                    } else {
                        // this block handle validation of the set of certificates using
                        // CertificateUtil.RecipientCertificate objects
                        HashMap<String, String> noValidCertListWithErrorMsg = new HashMap<String, String>();

                        final ArrayList<CertificateUtil.revocationInfo> revokationStatus;

                        TimeLap.getLap(TimeLap.LAPTIME_ID_DECRYPTION).event("Before revocation");

                        // The boolean passed is true only for an attached message with no account.
                        if(acc == null && isEMLMsg) {
                            revokationStatus = CertificateUtil.checkRevocationStatus(mContext, true, certificates);
                        }
                        else {
                            revokationStatus = CertificateUtil.checkRevocationStatus(mContext, false, certificates);
                        }
                        TimeLap.getLap(TimeLap.LAPTIME_ID_DECRYPTION).event("After revocation");
                            
                        if(revokationStatus != null) {
                            CertificateUtil.revocationInfo rev_Info = null;
                            int rev_status;
                            String gen_message;
                            String res_Id;
                            int size = revokationStatus.size();
                            // Each entry whose status is not 1 maps the signer's address, taken at
                            // the same index in certificates, to "resourceId;message". Two signers
                            // with one address share a key, so the later failure overwrites the
                            // earlier one.
                            for(int i = 0 ; i < size ; i++) {
                                rev_Info = revokationStatus.get(i);
                                rev_status = rev_Info.getRevocationStatus();
                                gen_message = rev_Info.getGenericMessage();
                                res_Id = rev_Info.getResourceID();
                                if(rev_status != 1) {
                                    Log.d(TAG,"Revocation check failed! and the reason is = " + gen_message);
                                    noValidCertListWithErrorMsg.put(certificates[i].getEmailAddress(), res_Id + ";" + gen_message);
                                }
                            } 
                        }
                        // Any revocation failure or an unverified signature marks the result
                        // unverified, shows the status dialog with the map, which is empty when
                        // only the signature failed, and returns; otherwise a success toast is
                        // shown.
                        if (!noValidCertListWithErrorMsg.isEmpty() || !smimeMsg.mVerified) {
                            informRevocationStatus(noValidCertListWithErrorMsg);
                            mProcessedMessage.mVerified = false;
                            setDownloadSmimeAttachment(false);
                            attachmentProgress(false, smimeAttachmentId, -1);
                            messageChanged();
                            return;
                        } else {
                            Log.d(TAG,"Revocation check is done. No need to inform the user of the status.!");
                            displayToast(R.string.pgp_verifysign_success);
                        }
                    }
                } else if(displayP7sVerifyingFailed) {
                    displayToast(R.string.message_view_signed_msg_verifying_failed);
                }
                setDownloadSmimeAttachment(false);
                attachmentProgress(false, smimeAttachmentId, -1);
                messageChanged();
            }
            else {
                // No result from decryption or parsing: progress type 3 and a decrypting-error
                // toast.
                attachmentProgress(false, smimeAttachmentId, 3);
                displayToast(R.string.message_view_decrypting_error);
            }
        } catch(CACException ex) {
            Log.e(TAG, "CACException caught.", ex);
            displayToast(R.string.message_view_security_certificates_not_ready);
        } catch (Exception ex) {
            // Other exceptions are only logged; just RecipientIdNotFoundException and
            // IllegalArgumentException reach the user. For the latter, only the exact message
            // "MessagingException: type:7" shows a security toast, and not when the carrier flag
            // in Utility is set.
            Log.e(TAG, "Exception caught.", ex);
            if(ex instanceof RecipientIdNotFoundException) {
                attachmentProgress(false, smimeAttachmentId, 3);
                displayToast(R.string.invalid_cert_for_decryption);
            }
            if (ex instanceof IllegalArgumentException) {
                attachmentProgress(false, smimeAttachmentId, -1);
                if ("MessagingException: type:7".equals(ex.getMessage())) {
                    if (Utility.IS_CARRIER_VZW) {
                        Log.e(TAG,"Security Exception occured, don't show any error pop up to verizon user");
                    } else {
                        displayToast(R.string.account_setup_failed_security);
                    }
                }
            }
        } finally {
            // Runs after every exit, including the returns above; its own failures are only
            // logged, so they cannot replace an exception already handled.
            try {
                setDownloadSmimeAttachment(false);
                attachmentProgress(false, smimeAttachmentId, -1);
                messageChanged();
            } catch (Exception ex) {
                Log.e(TAG, "Exception caught, at finally.", ex);
            }
        }
    }

    /**
     * The extension is the text after the last dot, only when that dot is neither first nor last:
     * "Report.PDF" gives "pdf" and a MimeTypeMap lookup, "data.xyz1" with no known type gives
     * "application/xyz1", and ".profile", "notes." or "README" give "application/octet-stream".
     * name must not be null.
     */
    public static String getMimeTypeFromFileName(String name) {
        String extension = null;
        int pos = name.lastIndexOf('.');
        if (pos > 0 && pos < name.length() - 1) {
            extension = name.substring(pos + 1).toLowerCase();
        }
        String type;
        if (extension == null) {
            type = "application/octet-stream";
        } else {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type == null) {
                type = "application/" + extension;
            }
        }

        return type;
    }

    /**
     * Returns the result only when it is marked processed and is encrypted or signed. Both
     * builders set mProcessed false for signed-only input, so a signed-only result is never
     * returned here.
     */
    public EmailContent.Message getDecryptedMsg() {
        if (mProcessedMessage != null && mProcessedMessage.mProcessed && (mProcessedMessage.mEncrypted || mProcessedMessage.mSigned)) {
            Log.i("SMIME", "SMIMEHelperUtils.getDecryptedMsg() return valid decrypt msg");
            return mProcessedMessage;
        }
        return null;
    }

    /**
     * Drops the reference only; rows and files written by the build methods stay in place.
     */
    public void clearDecryptedMsg() {
        mProcessedMessage = null;
    }

    /**
     * Handle the certification when the encrypted/signed/S-MIME message is encountered
     * and start loading or processing the message.
     * @param message Is the Message to decrypt.
     * @param CacCertMgr Is the certificate manager passed on to the processing step.
     */
    public void handleSmimeMessage(EmailContent.Message message, CertificateMgr CacCertMgr) {
        // Entry point for S/MIME. The first attachment is taken as the S/MIME payload, and without
        // one a download-error toast is shown. For encrypted mail it stops, calling finish, when
        // the account policy forbids soft certificates or, for non-smart-card accounts, when no
        // private key is installed; otherwise it enters download mode and asks the controller to
        // fetch the payload, unless external storage is not mounted. Signed mail is processed at
        // once.
        mMessage = message;
        long accountId = mMessage.mAccountKey;
        AttachmentInfo smimeAttachmentInfo = getSmimeAttachmentInfo(mMessage.mId);
        if(smimeAttachmentInfo == null) {
            displayToast(R.string.message_view_downloading_smime_message_error);
        } else {
            if (mMessage.mEncrypted) {
                PolicySet ps = SecurityPolicy.getInstance(mContext).getAccountPolicy(mMessage.mAccountKey);
                // A null policy is treated as allowing soft certificates.
                if (ps != null && !ps.mAllowSMIMESoftCerts) {
                    displayToast(R.string.message_view_allow_softcerts_false);
                    finish();
                } else {
// check cert is installed 
                Account acc = Account.restoreAccountWithId(mContext, accountId);
                if (!CACManager.isCredentialAccount(mContext, acc.getEmailAddress())) {
                    // An exception during this key check is only logged; the download still starts
                    // and the key is looked up again in continueHandlingSmimeMessage.
                    try {
                        CertificateMgr mgr = new CertificateMgr(EmailUtility.getDeviceId(mContext), mContext);
                        PrivateKey ownPrivateKey1 = (PrivateKey) mgr.getPrivateKey(acc.mEncryptKeyAlias);
                        if (ownPrivateKey1 == null) {
                            attachmentProgress(false, smimeAttachmentInfo.mId, 3);
                            certIsNotInstalled();
                            finish();
                            return;
                        }

                    } catch (Exception ex) {
                        Log.e(TAG, "Exception caught: " + ex.getMessage());
                    }
                }
                // Download mode is set before the storage check, so listeners are in that mode
                // even when the toast says the attachment cannot be saved.
                setDownloadSmimeAttachment(true);
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    displayToast(R.string.message_view_status_attachment_not_saved);
		} else {
                        // The attachment view is enabled and renamed first, then the controller is
                        // asked to load the payload; continueHandlingSmimeMessage's download
                        // branch expects this attachment's id as both of its id arguments.
                        updateAttachmentCallback(smimeAttachmentInfo.mId, true, smimeAttachmentInfo.mName);
                        mController.loadAttachment(smimeAttachmentInfo.mId, mMessage.mId, accountId, null);
                    }
                }
            } else {
               // signed
                continueHandlingSmimeMessage(-1, -1, false, CacCertMgr);
                // The decryption timing lap is closed here for signed mail, after processing has
                // finished in the call above.
                TimeLap.getLap(TimeLap.LAPTIME_ID_DECRYPTION).event("After continueHandlingSmimeMessage");
                TimeLap.getLap(TimeLap.LAPTIME_ID_DECRYPTION).result();
            }
        }
    }

    /**
     * Only attachments[0] is looked at; the result is null when the message has no attachments or
     * the first slot is null.
     */
    private AttachmentInfo getSmimeAttachmentInfo(long messageId) {
        EmailContent.Attachment[] attachments = EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, messageId);
        if (attachments != null && attachments.length != 0 && attachments[0] != null) {
            AttachmentInfo smimeAttachment = new AttachmentInfo(mContext, attachments[0]);
            return smimeAttachment;
        } else
            return null;
    }

    /**
     * Each dispatcher below calls every registered listener while holding the mListeners lock, so
     * a listener must not add or remove callbacks from inside the call on the same thread, as that
     * changes the set during iteration.
     */
    private void updateAttachmentCallback(long attachmentId, boolean enable, String name) {
        synchronized (mListeners) {
            for (SMIMEUtilsCallback listener : mListeners) {
                listener.updateAttachmentCallback(attachmentId, enable, name);
            }
        }
    }

    /**
     * Listeners get mMessage's id, or 0 when no message is set.
     */
    private void displayToast(int id) {
        synchronized (mListeners) {
            for (SMIMEUtilsCallback listener : mListeners) {
                listener.displayToast(id, mMessage != null ? mMessage.mId : 0);

            }
        }
    }

    /**
     * Type 2 is sent when decrypting starts, 1 when signature checking starts, 3 on the
     * missing-key, no-result and recipient-id failures, and -1 with toEnable false when progress
     * is cleared.
     */
    private void attachmentProgress(boolean toEnable, long attachmentId, int id ) {
        synchronized (mListeners) {
            for (SMIMEUtilsCallback listener : mListeners) {
                listener.attachmentProgress(toEnable, attachmentId, id, mMessage != null ? mMessage.mId : 0);

            }
        }
    }

    /**
     * Asks listeners to close; used only when handleSmimeMessage refuses an encrypted message.
     */
    private void finish() {
        synchronized (mListeners) {
            for (SMIMEUtilsCallback listener : mListeners) {
                listener.finish();
            }
        }
    }

    /**
     * Sent after each S/MIME attempt and after a PGP result is built, so listeners reload the
     * message.
     */
    private void messageChanged() {
        synchronized (mListeners) {
            for (SMIMEUtilsCallback listener : mListeners) {
                listener.messageChanged(mMessage != null ? mMessage.mId : 0);

            }
        }
    }

    /**
     * True while the S/MIME attachment download is awaited; every exit of
     * continueHandlingSmimeMessage sets it back to false.
     */
    private void setDownloadSmimeAttachment(boolean downloadSmimeAttachment) {
        synchronized (mListeners) {
            for (SMIMEUtilsCallback listener : mListeners) {
                listener.setDownloadSmimeAttachment(downloadSmimeAttachment);
            }
        }
    }

    /**
     * Sent when no private key is found for decryption, from both handleSmimeMessage and
     * continueHandlingSmimeMessage.
     */
    private void certIsNotInstalled() {
        synchronized (mListeners) {
            for (SMIMEUtilsCallback listener : mListeners) {
                listener.certIsNotInstalled();
            }
        }
    }
    /**
     * Dialog Information for the Certificate Revocation Status
     * @param noValidCertListWithErrorMsg HashMap containing the Email address with error msg
     */
    private void informRevocationStatus(HashMap<String, String> noValidCertListWithErrorMsg) {
        // The map passed may be empty when only the signature check failed.
        synchronized (mListeners) {
            for (SMIMEUtilsCallback listener : mListeners) {
                listener.informRevocationStatus(noValidCertListWithErrorMsg);
            }
        }
    }

    /**
     * Registered listeners.
     */
    private HashSet<SMIMEUtilsCallback> mListeners = new HashSet<SMIMEUtilsCallback>();

    /**
     * Return true if a given callback is actively registered for callbacks.
     *
     * @param callback The callback to check for.
     * @return Returns true if the callback is actively registered.
     */
    public boolean isActiveResultCallback(SMIMEUtilsCallback callback) {
        // Membership follows the callback's equals and hashCode, as the set is a HashSet.
        synchronized (mListeners) {
            return mListeners.contains(callback);
        }
    }

    /**
     * Add a callback for results.
     */
    public void addResultCallback(SMIMEUtilsCallback callback) {
        synchronized (mListeners) {
            // Adding the same callback twice keeps one entry, so it is called once per event.
            mListeners.add(callback);
        }
    }

    /**
     * Remove a callback that was previously added.
     */
    public void removeResultCallback(SMIMEUtilsCallback callback) {
        synchronized (mListeners) {
            // Removing a callback that was never added does nothing.
            mListeners.remove(callback);
        }
    }

    /**
     * Flags from a PGP verification: isDetachedSig decides whether the message is rebuilt from the
     * signed-content attachment, and isSigVerfied becomes the rebuilt message's mVerified.
     */
    static class PGPResult {
        boolean isDetachedSig = false;
        boolean isSigVerfied = false;
    }

    /**
     * PGP counterpart of continueHandlingSmimeMessage. Encrypted mail is decrypted from
     * pgpInputFile with the key id and passphrase; signed mail is verified from its signature and
     * signed-content attachments, or from pgpInputFile when no signature attachment exists. The
     * resulting PGPHelper.Message goes through buildResultPGPMessage into mProcessedMessage, and
     * for encrypted mail the helper's decrypted content is deleted at the end whatever happened.
     * Progress callbacks here use attachment id 0.
     */
    public void continueHandlingPGPMessage(long encryptionKeyId, String passPhrase, File pgpInputFile) {
        Log.e("OpenPGP","continueHandlingPGPMessage ");
        InputStream in = null;

        File detachedSigContentFile = null;
        InputStream detachedSigContentStream = null;

        PGPHelper helper = new PGPHelper();
        PGPHelper.Message ret = null;
        PGPHelper.Message newMsg = null;
        boolean foundSignature = false;
        boolean foundSignedCont = false;
        long signatureAttachmenTID = -1;
        long signedContAttachmentTID = -1;
        PGPResult opRes = new PGPResult();
        // enc only, enc+sign
        if (mMessage.mEncrypted) {
            attachmentProgress(true, 0, 2);

            try {

                // A null result is reported as a wrong password; a signed but unverified result
                // names either a failed check or a missing signing key, depending on
                // isSignKeyExists.
                ret = helper.decryptMessage(mContext, encryptionKeyId, passPhrase, pgpInputFile);
                if (ret != null) {
                    if (ret.mSigned) {
                        // if signed and not verified - some error, show dialog
                        if (!ret.mVerified) {
                            // try to distinguish reason of verification failed
                            // 1. no sign key in keychain
                            boolean isSignKeyExist = helper.isSignKeyExists();
                            if (isSignKeyExist) {
                                Log.e("OpenPGP","continueHandlingPGPMessage - verify sign is failed ");
                                displayToast(R.string.error_pgp_verifysign_failed);
                            } else {
                                Log.e("OpenPGP","continueHandlingPGPMessage - sign key is not exist");
                                displayToast(R.string.pgp_verifysign_nokeyexists);
                            }
                        }
                    }
                } else {
                    Log.e("OpenPGP", "continueHandlingPGPMessage - ret == null ");
                    displayToast(R.string.error_password);
                }
            } catch (OutOfMemoryError ex) {
                // Running out of memory is caught so the view survives; the decrypted content is
                // removed and, with ret still null, no result is built.
                displayToast(R.string.message_view_decrypt_btn_text);
                helper.deleteDecryptedContent();
                Log.e("OpenPGP","continueHandlingPGPMessage - OutOfMemoryError -" + ex.getMessage());
                ex.printStackTrace();

            } catch (Exception ex) {
                // PGPKeyException code 29 is shown as a password error; every other code and every
                // other exception as a decryption failure.
                if (ex instanceof PGPKeyException) {
                    int errcode = ((PGPKeyException) ex).getErrcode();
                    if (errcode == 29) {
                        displayToast(R.string.error_password);
                    } else {
                        displayToast(R.string.error_decryption_failed);
                    }
                } else {
                    displayToast(R.string.error_decryption_failed);
                }
                helper.deleteDecryptedContent();
                Log.e("OpenPGP","continueHandlingPGPMessage - Exception -" + ex.getMessage());
                ex.printStackTrace();

            } finally {
                attachmentProgress(false, 0, -1);
            }
            // ret may be null here, in which case no result is built and only progress is cleared.
            newMsg = ret;
        } else if (mMessage.mSigned) {
            try {
                attachmentProgress(true, 0, 1);
                // Finds the signed content by the name "signedcontent_<id>.msg" with type
                // multipart/signed, as saveAttachmentBody names it, and the signature by type
                // application/pgp-signature. There is no break, so with several matches the last
                // of each kind wins.
                EmailContent.Attachment[] attList = EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, mMessage.mId);                        

                for (EmailContent.Attachment attachment : attList) {

                    if (attachment.mFileName != null && attachment.mFileName.contains("signedcontent_" +
                            attachment.mId + ".msg") && attachment.mMimeType.contains("multipart/signed")) {
                        foundSignedCont = true;
                        signedContAttachmentTID = attachment.mId;
                        Log.d("OpenPGP","found signed content");
                    } else if (attachment.mMimeType.contains("application/pgp-signature")) {
                        foundSignature = true;
                        signatureAttachmenTID = attachment.mId;
                        Log.d("OpenPGP","found signature");
                    }
                }
                // With a signature attachment the signature is opened, and when signed content
                // also exists the pair is verified as a detached signature, with a toast for the
                // outcome.
                if (foundSignature) {
                    String filepath = AttachmentUtilities.getAttachmentFullPath(mContext, mMessage.mAccountKey, signatureAttachmenTID);
                    in = new FileInputStream(new File(filepath));

                    if (foundSignedCont) {
                        filepath = AttachmentUtilities.getAttachmentFullPath(mContext, mMessage.mAccountKey, signedContAttachmentTID);
                        detachedSigContentFile = new File(filepath);
                        detachedSigContentStream = new FileInputStream(detachedSigContentFile);
                        // process sign and generate output
                        try {

                            ret = helper.verifySignMessage(mContext, in, detachedSigContentStream);
                            opRes.isDetachedSig = ret.isDetachedSig;
                            opRes.isSigVerfied = ret.isSigVerfied;

                            // For a failed check the toast tells a present signing key apart from
                            // a missing one.
                            if (ret.isSigVerfied) {
                                displayToast(R.string.pgp_verifysign_success);
                            } else {
                                boolean isSignKeyExist = helper.isSignKeyExists();
                                if (isSignKeyExist) {
                                    displayToast(R.string.error_pgp_verifysign_failed);
                                } else {
                                    displayToast(R.string.pgp_verifysign_nokeyexists);
                                }
                            }

                        }  catch (OutOfMemoryError ex) {
                            attachmentProgress(false, 0, -1);
                            displayToast(R.string.pgp_msg_process_error);

                            Log.e("OpenPGP","continueHandlingPGPMessage - - SigFound - OutOfMemoryError -" + ex.getMessage());
                            ex.printStackTrace();

                        } catch (Exception ex) {
                            attachmentProgress(false, 0, -1);
                            displayToast(R.string.error_pgp_verifysign_failed);

                            Log.e("OpenPGP","continueHandlingPGPMessage - SigFound - Exception -" + ex.getMessage());
                        }
                    }
                    // For a detached signature the content stream is closed and reopened because
                    // verification has consumed it; the fresh stream is parsed as MIME into newMsg
                    // and is closed by the finally block. If the content file is gone, newMsg
                    // stays null and ret is used later.
                    if (opRes.isDetachedSig) {
                        if (detachedSigContentStream != null) detachedSigContentStream.close();
                        if (detachedSigContentFile != null && detachedSigContentFile.exists()) {
                            newMsg = new PGPHelper.Message();
                            detachedSigContentStream = new FileInputStream(detachedSigContentFile);
                            MimeMessage msg = new MimeMessage(detachedSigContentStream);
                            helper.handleBodyPartPGP(msg, newMsg);

                        }
                        if (newMsg != null) {
                            newMsg.mVerified = opRes.isSigVerfied;
                            newMsg.mSigned = true;
                            newMsg.mEncrypted = false;
                        }
                    }
                } else {
                    // No signature attachment and no file: the message is rebuilt from the signed
                    // content without any verification, and a process-error toast goes with it.
                    if (pgpInputFile == null) { 
                        // No signature attachment: build the message from the signed content
                        newMsg = updateMessage(opRes, foundSignedCont, signedContAttachmentTID, helper);
                        if (newMsg != null) {
                            newMsg.mSigned = mMessage.mSigned;
                            displayToast(R.string.pgp_msg_process_error);
                        }
                    } else {
                        // Verify the passed signature file
                        Log.d("OpenPGP", "processing signature file");
                        in = new FileInputStream(pgpInputFile);
                        try {
                            // The file is verified with no separate content stream, as an inline
                            // signature.
                            ret = helper.verifySignMessage(mContext, in, null);
                            opRes.isDetachedSig = ret.isDetachedSig;
                            opRes.isSigVerfied = ret.isSigVerfied;
                            if (ret.isSigVerfied) {
                                displayToast(R.string.pgp_verifysign_success);
                            } else {
                                displayToast(R.string.error_pgp_verifysign_failed);
                            }

                        } catch (Exception ex) {
                            attachmentProgress(false, 0, -1);                        
                            displayToast(R.string.error_pgp_verifysign_failed);


                            Log.e("OpenPGP","continueHandlingPGPMessage - signed content - Exception -" + ex.getMessage());
                        }
                    }
                }


            } catch (OutOfMemoryError e) {
                attachmentProgress(false, 0, -1);
                displayToast(R.string.pgp_msg_process_error);
                Log.e("OpenPGP","continueHandlingPGPMessage - signed - OutOfMemoryError -" + e.getMessage());
                e.printStackTrace();
                if (mMessage.mSigned && !mMessage.mEncrypted) {
                    messageChanged();
                }
            } catch (Exception ex) {
                // Any other failure falls back to rebuilding from the signed content, shows a
                // process-error toast whether or not that works, and reports messageChanged for
                // signed-only mail.
                Log.e(TAG, "Exception caught: " + ex.getMessage());
                ex.printStackTrace();
                newMsg = updateMessage(opRes, foundSignedCont, signedContAttachmentTID, helper);

                if (newMsg != null) {
                    newMsg.mSigned = mMessage.mSigned;
                    displayToast(R.string.pgp_msg_process_error);
                    Log.e("OpenPGP","continueHandlingPGPMessage - signed - Exception -" + ex.getMessage());
                } else {
                    displayToast(R.string.pgp_msg_process_error);
                    Log.e("OpenPGP","continueHandlingPGPMessage - signed(message is null) - Exception -" + ex.getMessage());                        
                }
                if (mMessage.mSigned && !mMessage.mEncrypted) {
                    messageChanged();
                }
            } finally {
                // Closes the signature stream and whichever content stream was opened last; close
                // errors are only printed.
                try {
                    if (in != null)
                        in.close();
                    if (detachedSigContentStream != null) {
                        detachedSigContentStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // When no rebuilt message exists, the verifier's own result is used, which may also be
            // null.
            if (newMsg == null) {
                newMsg = ret;
            }
        }
        try {
            if (newMsg != null) {
                // A null build result returns without clearing progress, though the finally block
                // below still removes decrypted content.
                mProcessedMessage = buildResultPGPMessage(newMsg);
                if(mProcessedMessage == null) return;
                attachmentProgress(false, 0, -1);
                messageChanged();
            } else {
                attachmentProgress(false, 0, -1);
            }        
        } finally {
            if (mMessage.mEncrypted)  {
                helper.deleteDecryptedContent();
            }
        }
    }

    /**
     * Reads the signed-content attachment file as a MIME message and fills a new PGPHelper.Message
     * through handleBodyPartPGP. Returns null when foundSignedCont is false, the file is missing
     * or it cannot be opened; if parsing fails after the message object exists, the exception is
     * logged and that partly filled object is returned.
     */
    public PGPHelper.Message updateMessage(PGPResult opRes, boolean foundSignedCont, long signedContAttachmentID, PGPHelper helper) {
        PGPHelper.Message newMsg = null;
        if (foundSignedCont) {
            try {    
                String attFilePath = AttachmentUtilities.getAttachmentFullPath(mContext, mMessage.mAccountKey, signedContAttachmentID);

                File attFile = new File(attFilePath);
                if (attFile.exists()) {
                    newMsg = new PGPHelper.Message();
                    FileInputStream is = new FileInputStream(attFile);
                    try {
                        MimeMessage msg = new MimeMessage(is);
                        helper.handleBodyPartPGP(msg, newMsg);
                    } finally {
                        // The stream is closed even when parsing throws.
                        is.close();
                    }
                }
            } catch (Exception ex) {
                Log.e("OpenPGP", "updateMessage - Exception - " + ex.getMessage());
            }
        }
        return newMsg;
    }

    /**
     * Writes a PGP result back to storage. Unlike the S/MIME builder, the message row is not saved
     * as a copy: retMessage keeps the original id and exists only in memory. For signed-only mail
     * the original message's body is overwritten with the verified content and its snippet
     * updated; old attachments other than the PGP payload are deleted and the result's attachments
     * saved. Returns null when the input or the original row is missing.
     */
    private EmailContent.Message buildResultPGPMessage(PGPHelper.Message pgpMsg) {
        EmailContent.Message retMessage;
        if (pgpMsg == null) {
            retMessage = null;
        } else {
            boolean hasAttachments = false;
            if (pgpMsg.mAttachments.size() > 0) {
                hasAttachments = true;
            }

            retMessage = EmailContent.Message.restoreMessageWithId(mContext, mMessage.mId);
            if (retMessage == null) {
                retMessage = null;
            } else {
                retMessage.mMessageId = null;
                retMessage.mFlagAttachment = hasAttachments;
                retMessage.mSigned = pgpMsg.mSigned;
                retMessage.mVerified = pgpMsg.mVerified;
                retMessage.mSigned = pgpMsg.mSigned;
                retMessage.mEncrypted = pgpMsg.mEncrypted;

                retMessage.mHtml = pgpMsg.mHtmlBodyText;
                if (pgpMsg.mBodyText == null && pgpMsg.mHtmlBodyText != null) {
                    retMessage.mText = Snippet.fromHtmlTextForContent(pgpMsg.mHtmlBodyText);
                } else {
                    retMessage.mText = pgpMsg.mBodyText;
                }

                // As in the S/MIME builder, signed-only input gives mProcessed false, so
                // getDecryptedMsg will not return it; mFlagRead is set true here.
                retMessage.mProcessed = !mMessage.mSigned || mMessage.mEncrypted;
                retMessage.mFlagRead = true;
                retMessage.mPGP = true;
                // Clears bit 0x800 on the in-memory message only; the body stored for the original
                // message id is then updated in place or created.
                if (mMessage.mSigned && !mMessage.mEncrypted) {
                    retMessage.mFlags &= ~0x800;
                    EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(mContext, mMessage.mId);
                    if (body == null) {
                        body = new EmailContent.Body();
                    }

                    // The body is keyed to the original message, so the verified text replaces
                    // what was stored for it.
                    body.mMessageKey = mMessage.mId;
                    body.mHtmlContent = pgpMsg.mHtmlBodyText; 


                    if (pgpMsg.mBodyText == null && pgpMsg.mHtmlBodyText != null) {
                        body.mTextContent = Snippet.fromHtmlTextForContent(pgpMsg.mHtmlBodyText);
                    } else {
                        body.mTextContent = pgpMsg.mBodyText;
                    }

                    if (body.isSaved()) {
                        body.update(mContext, body.toContentValues());
                    } else {
                        body.save(mContext);
                    }
                }

                // Old attachments are pruned so that only the PGP payload survives next to the new
                // ones: for encrypted mail everything except the octet-stream "encrypted_<id>.asc"
                // file, for signed mail everything except the signed content and the signature.
                // Both file and row are removed.
                EmailContent.Attachment[] oldAttmts = EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, mMessage.mId);

                if(oldAttmts != null) {
                    int oldAttmtCnt = oldAttmts.length;
                    if (mMessage.mEncrypted == true) {
                        for (int idx =0; idx < oldAttmtCnt; idx++ ) {
                            EmailContent.Attachment attachment = oldAttmts[idx];
                            
                            // Keep test: an attachment with id 12 named "encrypted_12.asc" and
                            // typed application/octet-stream makes the condition false and stays;
                            // any other name or type is deleted.
                            if ( !(attachment.mMimeType.contains("application/octet-stream") && attachment.mFileName!=null && attachment.mFileName.contains("encrypted_" + attachment.mId + ".asc"))) {
                                String attFilePath = AttachmentUtilities.getAttachmentFullPath(mContext, mMessage.mAccountKey, attachment.mId);
                                File attFile = new File (attFilePath);
                                attFile.delete();
                                EmailContent.delete(mContext, EmailContent.Attachment.CONTENT_URI, attachment.mId);
                            }
                        }
                    } else if (mMessage.mSigned) {
                        for (int i = 0; i < oldAttmtCnt; i++ ) {
                            EmailContent.Attachment attachment = oldAttmts[i];
                            if (!((attachment.mFileName != null && attachment.mFileName.contains("signedcontent_" + attachment.mId + ".msg") && attachment.mMimeType.contains("multipart/signed")) 
                                || attachment.mMimeType.contains("application/pgp-signature"))) {

                                String attFilePath = AttachmentUtilities.getAttachmentFullPath(mContext, mMessage.mAccountKey, attachment.mId);
	                            File attFile = new File (attFilePath);
	                            attFile.delete();
                                EmailContent.delete(mContext, EmailContent.Attachment.CONTENT_URI, attachment.mId);
                            }
                        }
                    }
                }

                if (hasAttachments) {
                    boolean hasNormalAttachemts = false;
                    ArrayList<EmailContent.Attachment> atts = new ArrayList<EmailContent.Attachment>();
                    for (int i = 0, size = pgpMsg.mAttachments.size(); i < size; i++) {
                        PGPHelper.Attachment att = pgpMsg.mAttachments.get(i);

                        EmailContent.Attachment newAttachment = new EmailContent.Attachment();
                        newAttachment.mEncoding = att.mEncoding;
                        newAttachment.mSize = att.mSize;
                        newAttachment.mFileName = att.mFileName;
                        newAttachment.mContentId = att.mContentId;
                        newAttachment.mIsInline = att.mIsInline;
                        newAttachment.mMimeType = getMimeTypeFromFileName(att.mFileName);
                        newAttachment.mAccountKey = mMessage.mAccountKey;
                        
                        // Signed-only attachments and inline encrypted ones belong to the original
                        // message; non-inline encrypted ones keep whatever message key the new
                        // Attachment object starts with.
                        if (mMessage.mSigned == true && mMessage.mEncrypted == false) {
                            newAttachment.mMessageKey = mMessage.mId;
                        } else if (mMessage.mEncrypted == true) {
                            if (newAttachment.mIsInline == 1) {
                                newAttachment.mMessageKey = mMessage.mId;
                            }
                        }
                       
                        if (newAttachment.mIsInline == 0) {
                            hasNormalAttachemts = true;
                        }
                        // The body is copied only when the save URI text contains "attachment";
                        // copy errors are printed and the attachment stays in the list.
                        Uri attmtUri = newAttachment.save(mContext);
                        if (attmtUri != null && attmtUri.toString().contains("attachment")) {
                            try {
                                saveAttachmentBody(mContext, pgpMsg.mAttachments.get(i).mAttachmentBody, newAttachment, mMessage.mAccountKey);
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }                                 
                        }

                        atts.add(newAttachment);
                    }
                    
                    // For signed-only mail the original row's snippet is rebuilt from the HTML, or
                    // from plain text when that gives null, and flagAttachment is set when a
                    // non-inline attachment exists. This update runs only when the result has
                    // attachments.
                    if (mMessage.mSigned == true && mMessage.mEncrypted==false) {
                        ContentValues msg = new ContentValues();
                        ContentResolver res = mContext.getContentResolver();
                        String snippet = Snippet.fromHtmlTextForContent(pgpMsg.mHtmlBodyText);
                        if (snippet == null) {
                            snippet = Snippet.fromPlainText(pgpMsg.mBodyText);
                        }
                        msg.put("snippet", snippet);

                        if(hasNormalAttachemts) {
                            msg.put("flagAttachment", true);                          
                        }
                        
                        res.update(EmailContent.Message.CONTENT_URI, msg, "_id=?",new String[]{
                                Long.toString(mMessage.mId)});
                    }

                    retMessage.mAttachments = atts;
                }
            }
        }
        return retMessage;
    }

    /**
     * For a PGP encrypted result, deletes each result attachment's file and row before dropping
     * the result; S/MIME and signed-only results only lose the reference, as does the case of a
     * missing context or message.
     */
    public void clearDecryptedMsgWithAttachments() {
        if(mProcessedMessage != null && mMessage != null && mContext != null) {
            if (mProcessedMessage.mEncrypted == true && mProcessedMessage.mPGP == true) {
                if(mProcessedMessage.mAttachments == null) {
                    clearDecryptedMsg();
                    return;
                }

                for (int idx =0, size = mProcessedMessage.mAttachments.size(); idx < size; idx++ ) {
                    EmailContent.Attachment decAttachment = mProcessedMessage.mAttachments.get(idx);
                    String attFilePath = AttachmentUtilities.getAttachmentFullPath(mContext, mMessage.mAccountKey, decAttachment.mId);
                    File attFile = new File (attFilePath);
                    attFile.delete();
                    EmailContent.delete(mContext, EmailContent.Attachment.CONTENT_URI, decAttachment.mId);
                }
            }
            clearDecryptedMsg();
        }
        else {
            clearDecryptedMsg();
        }
    }

    /**
     * Copies a part's body into the account's attachment directory under the attachment's id and
     * updates that row; a null body does nothing. Multipart bodies are skipped unless PGP is
     * enabled and the content type names both multipart/signed and application/pgp-signature, in
     * which case the whole part is saved as "signedcontent_<id>.msg" of type multipart/signed. The
     * in-memory attachment is updated to match, so callers see the stored size, URI and any new
     * name.
     */
    private static void saveAttachmentBody(Context context, Part part, EmailContent.Attachment localAttachment,
            long accountId, boolean attEncrypted) throws MessagingException, IOException {
        Log.d("Email","saveAttachmentBody START");
        if (part.getBody() != null) {
            long attachmentId = localAttachment.mId;
            boolean bMultipart = false;
			// Read once and reused for both the multipart check and the renames further down.
			boolean isPGPEnabled =EmailFeature.isPGPEnabled();
            if (part.getBody() instanceof Multipart) {
                String contType = part.getContentType();

                if (isPGPEnabled != false && ((contType.contains("multipart/signed") &&
                        contType.contains("application/pgp-signature")) )){
                    bMultipart = true;
                } else {
                    return;
                }
            }

            InputStream in = null;
            OutputStream out = null;
            long copySize = 0;
            File saveAs = null;
            // On any failure while opening or copying, the partial file is deleted and the method
            // returns without touching the row; the streams are still closed by the finally block.
            try {
                in = part.getBody().getInputStream();
                final File saveIn = AttachmentUtilities.getAttachmentDirectory(context, accountId);
                if (!saveIn.exists()) {
                    saveIn.mkdirs();
                }
                saveAs = AttachmentUtilities.getAttachmentFilename(context, accountId, attachmentId);
                // createNewFile leaves an existing file alone, and FileOutputStream then truncates
                // it, so a rerun overwrites earlier content.
                saveAs.createNewFile();
                Log.d("Email", "saveAttachmentBody 1");
                out = new FileOutputStream(saveAs);
                copySize = IOUtils.copy(in, out);
                Log.d("Email", "saveAttachmentBody 2");
            } catch (Exception ex) {
                Log.e("Email", "may be InputStream is null");
                ex.printStackTrace();
                if (saveAs != null) {
                    saveAs.delete();
                }
                return;
            }
            finally {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            Log.d("Email","saveAttachmentBody 3");
            if (saveAs != null && saveAs.exists()) {
                Utility.registerSensitiveFileWithSdpIfNecessary(context, saveAs.getAbsolutePath());
            }                   
            String contentUriString = AttachmentUtilities.getAttachmentUri(accountId, attachmentId).toString();
            ContentValues cv = new ContentValues();
            localAttachment.mSize = copySize;
            localAttachment.mContentUri = contentUriString;

            // Renames apply only with PGP enabled. attEncrypted with an octet-stream part gives
            // "encrypted_<id>.asc", the name buildResultPGPMessage keeps when pruning.
            if (isPGPEnabled != false) {
                if (bMultipart) {
                    String contentFileName = "signedcontent_" + attachmentId + ".msg";
                    localAttachment.mFileName = contentFileName; 
                    cv.put("fileName", contentFileName);
                    String mimetype = "multipart/signed";
                    localAttachment.mMimeType = mimetype; 
                    cv.put("mimeType", mimetype);
                }

                if (attEncrypted) {
                    String contType = part.getContentType();

                    if (contType != null && contType.contains("application/octet-stream")) {
                        String contentFileName = "encrypted_" + attachmentId + ".asc";
                        localAttachment.mFileName = contentFileName; 
                        cv.put("fileName", contentFileName);
                    }
                }
            }
            cv.put("size", copySize);
            cv.put("contentUri", contentUriString);
            // When the download-cancel feature is on, bit 0x200 is added to the stored flags if it
            // is absent; localAttachment.mFlags itself is not changed.
            if (EmailFeature.IsUseDownloadCancel() == true && (localAttachment.mFlags & 0x200) == 0) {
                cv.put("flags", localAttachment.mFlags | 0x200);
            }
            Log.d("Email","saveAttachmentBody 4");
            // Update the attachment
            Uri uri = ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, attachmentId);
            // The row is addressed by localAttachment.mId, so the attachment must already be
            // saved.
            context.getContentResolver().update(uri, cv, null, null);
            EmailLog.d("LegacyConversion", "saveAttachmentBody: accId/attId - " +
                    accountId + "/" + localAttachment.mId + " copySize: " + copySize + " contentUri: " + contentUriString);
            Log.d("Email","saveAttachmentBody END");
        } 
    }

    /**
     * Writes an attachment to the account's attachment directory
     * 
     * @param context the context to resolve the attachment filename
     * @param part the incoming attachment
     * @param localAttachment a fully populated local EmailContent.Attachment that is already saved in
     *        the database and includes a non-zero ID.
     * @param accountId the id of the owning Account
     * @throws IOException
     * @throws MessagingException
     */
    public static void saveAttachmentBody(Context context, Part part, EmailContent.Attachment localAttachment,
            long accountId) throws MessagingException, IOException {
        // Same as the private version with attEncrypted false, so the encrypted_ rename does not
        // happen through this overload.
        saveAttachmentBody(context, part, localAttachment, accountId, false);
    }

    /**
     * Looks up a credential utility class by reflection, gets its instance and calls
     * getKeychainUri with a fixed package string and the given alias. Any failure, such as the
     * class not existing on the device, is printed and gives null, which the caller then uses as
     * the alias for the key lookup.
     */
    private static String getURIAlias(String URIAllias) {
        String URIReflectionalias = null;
        try {
            Class<?> cls = Class.forName("com.sec.enterprise.knox.ucm.core.UniversalCredentialUtil");

            Method getInstance = cls.getMethod("getInstance");
            Object credentialManager = getInstance.invoke(cls);

            String packageName = "com.sec.smartcard.manager:com.samsung.ucs.agent.baiMobile";
            Method getURIAlias = cls.getDeclaredMethod("getKeychainUri", new Class[] { String.class, String.class });
            URIReflectionalias = (String)getURIAlias.invoke(credentialManager, new Object[] { packageName, URIAllias });
            Log.i(TAG, " ALIAS from reflection == " + URIReflectionalias);
        } catch (Exception ex) {
            System.out.println("*********** Reflection doesn't work ***************");
            ex.printStackTrace();
        }
        return URIReflectionalias;
    }


    /**
     * A javax.mail BodyPart that also implements the app's Body interface and exposes only a byte
     * stream: every member returns null, 0 or false or does nothing, except getInputStream.
     */
    public static class FakeBodyPart extends BodyPart implements Body {

        private BodyPart mSmimeBodyPart;

        /**
         * The content type is null, so callers that branch on type must handle null.
         */
        @Override
        public String getContentType() {
            return null;
        }


        @Override
        public String[] getHeader(String name) {
            return null;
        }

        @Override
        public int getSize() {
            return 0;
        }

        /**
         * Writes nothing, so the output stream is left empty.
         */
        @Override
        public void writeTo(OutputStream outputStream) throws IOException {

        }

        /**
         * Delegates to mSmimeBodyPart; a failure is wrapped in a MessagingException that is
         * printed, not thrown, so callers get null instead of an exception.
         */
        @Override
        public InputStream getInputStream() {

            InputStream stream = null;
            try {
                stream = mSmimeBodyPart.getInputStream();
            } catch (Exception ex) {
                try {
                    throw new MessagingException(ex.getMessage(), ex);
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
            return stream;
        }

        /**
         * The context-based writeTo also writes nothing.
         */
        @Override
        public void writeTo(Context context, long messageId, OutputStream out)
                throws IOException, MessagingException {
	
        }


        /**
         * getContent gives null; readers must use getInputStream.
         */
        @Override
        public Object getContent() throws IOException, javax.mail.MessagingException {
            return null;
        }


        @Override
        public String getDescription() throws javax.mail.MessagingException {
            return null;
        }

        /* The rest of javax.mail's Part, as the members above: nothing to read, nothing set. */
        @Override
        public int getLineCount() {
            return 0;
        }

        @Override
        public boolean isMimeType(String mimeType) {
            return false;
        }

        @Override
        public String getDisposition() {
            return null;
        }

        @Override
        public void setDisposition(String disposition) {
        }

        @Override
        public void setDescription(String description) {
        }

        @Override
        public String getFileName() {
            return null;
        }

        @Override
        public void setFileName(String filename) {
        }

        @Override
        public javax.activation.DataHandler getDataHandler() {
            return null;
        }

        @Override
        public void setDataHandler(javax.activation.DataHandler dh) {
        }

        @Override
        public void setContent(Object obj, String type) {
        }

        @Override
        public void setText(String text) {
        }

        @Override
        public void setContent(javax.mail.Multipart mp) {
        }

        @Override
        public void setHeader(String name, String value) {
        }

        @Override
        public void addHeader(String name, String value) {
        }

        @Override
        public void removeHeader(String name) {
        }

        @Override
        public java.util.Enumeration<javax.mail.Header> getAllHeaders() {
            return null;
        }

        @Override
        public java.util.Enumeration<javax.mail.Header> getMatchingHeaders(String[] names) {
            return null;
        }

        @Override
        public java.util.Enumeration<javax.mail.Header> getNonMatchingHeaders(String[] names) {
            return null;
        }
    }
  
}
