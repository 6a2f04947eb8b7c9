/*
 * Runs a bound Android service that lets other processes send an email from the default account
 * without opening a compose screen. A client binds with the IEmailBackgroundSender action to add
 * an attachment, start listening and call sendMessage with a job ID and an Intent carrying
 * addresses, subject and body. A client binds with the IEmailRemoteService action to register
 * result callbacks. sendMessage builds a draft, adds signature text and, for job IDs from 2000 up,
 * inline image markup; it saves the draft, its body and the pending attachments through the
 * content provider, then asks Controller to send it. Controller reports back to
 * SendingStatusListener, which maps the message ID to the job ID and sends each registered
 * callback 0 for failure or 1 for success. The binder methods share mutable fields such as
 * mAttachments, mAccount, mInitialText and insertImageStr, so a job's addAttchment call must come
 * before its sendMessage call.
 */
package com.android.email.backgroundsender;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.activity.utils.MediaFile;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.email.util.EmailSignature;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.Utility;
import com.sec.android.app.CscFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

/**
 * Asynchronous Service that sends emails jobs in the background.
 */

public class EmailBackgroundSenderService extends Service {
    /**
     * Projection for provider metadata queries; loadAttachmentInfo reads the name from index 0 and
     * the size from index 1, so the order here matters.
     */
    private static final String[] ATTACHMENT_META_COLUMNS = {
        OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
    };

    /**
     * Job ID of the most recent sendMessage call; the listener falls back to it when a message ID
     * has no entry in mJobIds.
     */
    private int mJobID = 0;
    /**
     * Attachment status code of the last added attachment
     */
    private int mHasAttachments = 0;
    /**
     * Running size and count totals for the attachment checks in addAttchment; that method resets
     * both to zero on every call.
     */
    private int mAttachmentTotalSize = 0;
    private int mAttachmentTotalCount = 0;
    private EmailSignature mEmailSignature;
    private boolean mListening = false;
    /**
     * Maps the provider ID of each sent draft to the caller's job ID, so that asynchronous
     * Controller callbacks can report under the caller's own ID. It is a concurrent map because
     * the callbacks and the binder calls can run on different threads.
     */
    private final ConcurrentHashMap<Long, Integer> mJobIds = new ConcurrentHashMap<Long, Integer>();

    // storage message from remote process
    private EmailContent.Message mDraft = null;
    /**
     * Default account restored in sendMessage; until then it is null, and
     * getMaxAttachmentUploadSize and setInitialComposeText fall back to default or carrier values.
     */
    private Account mAccount = null;
    private Context mContext = null;
    private Controller mController = null;
    /**
     * Appended to generated content IDs so that inline images can be referenced as cid: URLs in
     * the HTML body.
     */
    private final String HTML_COMPOSER_DOMAIN = "@sec.galaxytab";

    /**
     * Closes the HTML document that checkAttachments opens in insertImageStr; sendMessage puts it
     * after the compose text.
     */
    private final String suffix = "</body></html>";
    /**
     * Holds the HTML head plus one img tag per attachment after checkAttachments runs; that method
     * rebuilds it from the same opening markup on each call.
     */
    private String insertImageStr = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body><br>";

    private SendingStatusListener mListener = null;
    private ArrayList<Attachment> mAttachments = null;
    /**
     * Reusable buffer for the body text and signature; setInitialComposeText empties it with
     * setLength(0) before each fill.
     */
    private StringBuffer mInitialText = null;

    /**
     * RemoteCallbackList of binded process
     */
    final RemoteCallbackList<IEmailRemoteServiceCallback> mResponseCallbacks
        = new RemoteCallbackList<IEmailRemoteServiceCallback>();

    /**
     * This is internally call back from Controller
     */

    private class SendingStatusListener extends Controller.Result {

        /**
         * Constructor.
         */
        SendingStatusListener() {

        }

        /**
         * Called by Controller while a message is sent, but only while startListening has
         * registered this listener.
         */
        @Override
        public void sendMailCallback(MessagingException result, long accountId, long messageId,
                int progress) {
            boolean mSendMailExceptionReported = false;
            // Looks up the client's job ID for this message; if there is no entry, the ID of the
            // last sendMessage call is used.
            Integer mappedJobID = mJobIds.get(messageId);
            int tempJobID = (mappedJobID != null) ? mappedJobID : mJobID;
            if (messageId == -1) {
                mSendMailExceptionReported = false;
            }
            if (result != null) {
                if (!mSendMailExceptionReported) {
                    Log.d("BackgroundSender.EmailBackgroundSenderService","EmailBackgroundSenderService : sending failed!");
                    // beginBroadcast and finishBroadcast must be paired, because
                    // RemoteCallbackList does not allow a second broadcast to begin before the
                    // first one finishes. A RemoteException from a dead client is ignored so that
                    // the other clients are still notified.
                    final int N = mResponseCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            mResponseCallbacks.getBroadcastItem(i).onResponse(tempJobID,0);
                        } catch (RemoteException e) {
                        }
                    }
                    mResponseCallbacks.finishBroadcast();
                }
            }

            // Progress 100 means the send finished. Only this path removes the message from
            // mJobIds and returns.
            if(progress == 100){
                Log.d("BackgroundSender.EmailBackgroundSenderService","EmailBackgroundSenderService : sending successed!");
                final int N = mResponseCallbacks.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        mResponseCallbacks.getBroadcastItem(i).onResponse(tempJobID,1);
                    } catch (RemoteException e) {
                    }
                }
                mResponseCallbacks.finishBroadcast();
                mJobIds.remove(messageId);
                return;
            }
        }
    }

    /**
     * This service's lifecycle
     */
    public void onCreate() {
        // Sets up the context, Controller, listener, attachment list, signature helper and text
        // buffer. The binder methods rely on all of these being non-null.
        super.onCreate();
        mContext = getApplicationContext();
        mController = Controller.getInstance(getApplication());
        mListener = new SendingStatusListener();
        mAttachments = new ArrayList<EmailContent.Attachment>();
        Account.getDefaultAccountId(mContext);
        mEmailSignature = new EmailSignature(mContext);
        mInitialText = new StringBuffer();
    }

    /**
     * Detaches the listener if a client left it registered, so Controller no longer calls into a
     * destroyed service.
     */
    public void onDestroy() {
        if (mListening) {
            mController.removeResultCallback(mListener);
            mListening = false;
        }
        super.onDestroy();
    }

    /**
     * Uses the account chosen by the last sendMessage call, or the default account before any
     * send, to ask Controller for the size limit.
     */
    private int getMaxAttachmentUploadSize() {
        long accountID = (mAccount == null) ? Account.getDefaultAccountId(mContext)
                : mAccount.mId;
        return Controller.getInstance().getMaxAttachmentUploadSize(accountID);
    }

    /**
     * Reports whether a file: URI points inside this app's own data directory, so that callers
     * cannot attach its private files. Canonical paths resolve ".." and symbolic links before the
     * prefix test. The separator suffix stops a sibling directory whose name only starts with the
     * data directory's name from matching. A failure to resolve the path is treated as private,
     * which makes addAttchment return 4.
     */
    private boolean isPrivateFile(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return false;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Builds the header columns for updating an already saved message row; body text is stored
     * separately through EmailContent.Body.
     */
    private ContentValues getUpdateContentValues(EmailContent.Message message) {
        ContentValues values = new ContentValues();
        values.put("timeStamp", message.mTimeStamp);
        values.put("fromList", message.mFrom);
        values.put("toList", message.mTo);
        values.put("ccList", message.mCc);
        values.put("bccList", message.mBcc);
        values.put("subject", message.mSubject);
        values.put("displayName", message.mDisplayName);
        values.put("flagRead", message.mFlagRead);
        values.put("flagLoaded", message.mFlagLoaded);
        values.put("flagAttachment", message.mFlagAttachment);
        values.put("flags", message.mFlags);
        values.put("importance", message.mImportance);
        values.put("smimeFlags", message.getSmimeFlags());

        values.put("IRMTemplateId", message.mIRMTemplateId);
        values.put("IRMTemplateName", message.mIRMTemplateName);
        values.put("IRMTemplateDescription", message.mIRMTemplateDescription);
        return values;
    }

    /**
     * load attachment contents from incoming url if file;// load it directly. else; // get
     * ContentResolver
     */
    private EmailContent.Attachment loadAttachmentInfo(Uri uri) {
        long size = 0;
        String contentType =  null;
        String displayName = null;
        // if url is file;//
        if ("file".equals(uri.getScheme())) {
            String filePath = uri.getPath();
            File file = new File(filePath);
            if (file != null) {
                displayName = file.getName();
                size = file.length();
                contentType = MediaFile.getMimeType(filePath);
            }
        } else {
            ContentResolver contentResolver = this.getContentResolver();
            Cursor metadataCursor = contentResolver.query(uri, ATTACHMENT_META_COLUMNS,
                    null, null, null);
            if (metadataCursor != null) {
                try {
                    // Only the first row is read. If the provider gives no row, the name and size
                    // stay null and 0 and are handled by the fallbacks below.
                    if (metadataCursor.moveToFirst()) {
                            displayName = metadataCursor.getString(0);
                            size = metadataCursor.getInt(1);
                            // No size from the provider: count the bytes of the stream
                            if (size == 0) {
                                InputStream inputStream = null;
                                long count = 0;
                                try {
                                    long nStartElapsed = SystemClock.elapsedRealtime();
                                    inputStream = getContentResolver().openInputStream(uri);
                                    // Reads the whole stream in 1 KB chunks only to count its
                                    // bytes. For example, a 2,500-byte stream takes reads of 1024,
                                    // 1024 and 452 bytes, so the size becomes 2500. Any read
                                    // failure leaves the size at 0.
                                    byte[] buffer = new byte[1024];
                                    int n;
                                    while (-1 != (n = inputStream.read(buffer))) {
                                        count += n;
                                    }
                                    size = count;
                                    long nStopElapsed = SystemClock.elapsedRealtime();
                                    Email.loge("SizeTest", "Total Elapsed time : "+ (nStopElapsed-nStartElapsed) + " count="+count);
                                } catch (Exception e) {
                                        e.printStackTrace();
                                } finally {
                                    IOUtils.closeQuietly(inputStream);
                                }
                            }
                    }
                } finally {
                    metadataCursor.close();
                }
            }
            contentType = contentResolver.getType(uri);
        }

            if (displayName == null) {
                displayName = uri.getLastPathSegment();
            }

            // An empty string stands in for an unknown MIME type, so later comparisons such as the
            // DRM check in addAttchment never see null.
            if (contentType == null) {
                contentType = "";
            }
        EmailContent.Attachment localAttachment = new EmailContent.Attachment();
        localAttachment.mFileName = displayName;
        localAttachment.mContentUri = uri.toString();
        localAttachment.mSize = size;
        localAttachment.mMimeType = contentType;

        return localAttachment;
    }

    /**
     * get packed address string from incoming address string.
     * @param String address
     * @ return String
     */
    private String getPackedAddresses(String address) {
        // Parses the delimited string into Address objects and packs them into the single-string
        // form stored in the message's to, cc and bcc columns.
        String trimedAddr = address.trim();
        Address[] addresses = Address.parse(trimedAddr);
        String packedAddress = Address.pack(addresses);
        return packedAddress;
    }

    /**
     * get delimited address string/ currently it's hard coded.
     * @param String address[]
     * @ return String
     */
    private String getAddressesAsDelimiterType(String[] addresses) {
        String delimiterType = "; ";
        String Addresses = null;
        if (addresses == null) {
            Addresses = "";
        } else {
            StringBuffer temp = new StringBuffer();
            for (String add : addresses) {
                temp.append(add).append(delimiterType);
            }
            Addresses = temp.toString().trim();
        }
        return Addresses;
    }

    /**
     * Binding of {@link com.android.email.backgroundsender.IEmailBackgroundSender}.
     */
    private final IEmailBackgroundSender.Stub mServiceBinder = new IEmailBackgroundSender.Stub() {
        // Registers the listener with Controller at most once. Without this call, send results
        // never reach the registered callbacks.
        public void startListening() {
            if (!mListening) {
                mController.addResultCallback(mListener);
                mListening = true;
            }
        }

        public void stopListening() {
            if (mListening) {
                mController.removeResultCallback(mListener);
                mListening = false;
            }
        }

        /**
         * get account status
         */
        public boolean hasAccount() {
            // Counts account rows whose display name differs from the literal in the selection.
            // The result is true only when at least one row is found, and false on any query
            // error.
            Cursor c = null;
            boolean hasAccount = false;
            Uri uri = null;

            try {
                uri = Account.CONTENT_URI;
                c = getContentResolver().query(uri, Account.ID_PROJECTION,
                        "displayName is not '##snc##'", null, null);
                // The cursor is closed and set to null here, so the finally block does not close
                // it a second time.
                if (c != null && c.getCount() > 0) {
                    c.close();
                    c = null;
                    hasAccount = true;
                }
            } catch (Exception e) {
                // the cursor is closed below
            } finally {
                if (c != null)
                    c.close();
            }
            return hasAccount;
        }

        // Replaces any pending attachment with the one in data.getData(), because the list and the
        // totals are cleared first; only one attachment is kept per job. It returns 4 for a
        // private file or a failed add, and otherwise 0. The status checks are recorded in
        // mHasAttachments, where a later check overwrites an earlier one: 2 for a DRM MIME type, 8
        // for no file name, 1 for over the size limit and 16 for over 250 attachments.
        public  int addAttchment(Intent data, int type) throws android.os.RemoteException {
            Log.d("BackgroundSender.EmailBackgroundSenderService","addAttchment CALLED!!!");
            int errCode = 0;

            mHasAttachments = 0;
            mAttachmentTotalSize = 0;
            mAttachmentTotalCount = 0;
            if(mAttachments.size()>0){
                mAttachments.clear();
            }
            Uri curi = data.getData();
            if (isPrivateFile(curi)) {
                return 4;
            }
            Attachment localAttachment = loadAttachmentInfo(curi);

            mHasAttachments = 0;


            if (Email.DEBUG)
            {
                Email.logd("BackgroundSender.EmailBackgroundSenderService","attachment uri : " +localAttachment.mContentUri );
            }
            if (localAttachment.mContentUri != null
                    && "application/vnd.oma.drm.content".equals(localAttachment.mMimeType)) {
                mHasAttachments = 2;
            }

            if (localAttachment.mFileName == null) {
                mHasAttachments = 8;
            }

            // If, for example, the limit were 10,000,000 and the file were 12,000,000 bytes, the
            // status would become 1 here and again below, the totals would roll back to 0, and the
            // attachment would still be added to the list.
            int meta_maxSize = getMaxAttachmentUploadSize();
            if (localAttachment.mSize > meta_maxSize) {
                mHasAttachments = 1;
            }

            mAttachmentTotalSize += localAttachment.mSize;
            mAttachmentTotalCount += 1;


            if (Email.DEBUG)
            {
                Email.logd("BackgroundSender.EmailBackgroundSenderService","attachment uri : " +localAttachment.mContentUri +" " + mAttachmentTotalSize);
            }

            if (mAttachmentTotalSize > meta_maxSize) {
                mAttachmentTotalSize -= localAttachment.mSize;
                mAttachmentTotalCount -= 1;
                mHasAttachments = 1;
            }
            if (mAttachmentTotalCount > 250){
                mAttachmentTotalSize -= localAttachment.mSize;
                mAttachmentTotalCount -= 1;
                mHasAttachments = 16;
            }

            // add content id
            if(type > 1999) {
                localAttachment.mContentId = localAttachment.mFileName
                        + Long.toString(System.currentTimeMillis()) + HTML_COMPOSER_DOMAIN;
            }
            if (mAttachments.add(localAttachment) == false) {
                errCode = 4;
            }else{
                errCode = 0;
            }
            return errCode;
        }

        // Rebuilds insertImageStr as the opening HTML followed by one img tag per pending
        // attachment. An attachment that throws is logged and skipped, so the method always
        // returns 0.
        public int checkAttachments() {
            insertImageStr = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body><br>";
            StringBuffer temp = new StringBuffer() ;
            temp.append(insertImageStr);

            for (int i = 0, count = mAttachments.size(); i < count; i++) {
                Uri viewUri;
                try {
                    Attachment attachment = mAttachments.get(i);
                    viewUri = Uri.parse(attachment.mContentUri);
                    String path = viewUri.getPath();
                    // URIs with no path still get a plain cid image tag without size attributes.
                    if (null == path)
                    {
                        temp.append("<img src=\"").append("cid:").append(attachment.mContentId).append("\">");
                        continue;
                    }
                    File file = new File(path);
                    if (null != file) {
                        // inJustDecodeBounds reads only the image dimensions into opt, without
                        // allocating pixels.
                        final BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, opt);

                        // Scales the image to a 360-pixel width while keeping its aspect ratio.
                        // For example, 1440x1080 gives a height of 1080*360/1440 = 270. An image
                        // narrower than 360 pixels keeps its own size, so 200x100 stays 200x100.
                        int bitmapWidth = 360;
                        int bitmapHeight = -1;
                        if(opt != null){
                            final int imageWidth = opt.outWidth;
                            final int imageHeight = opt.outHeight;
                            if (opt.outWidth > 0) {
                                bitmapHeight = imageHeight *bitmapWidth/imageWidth;
                            }
                            if (bitmapWidth > imageWidth) {
                                bitmapWidth = imageWidth;
                                bitmapHeight = imageHeight;
                            }
                        }
                        // When decoding fails, BitmapFactory reports a width of -1, so the width
                        // and height both become -1 and the tag is written without size
                        // attributes.
                        if (bitmapWidth > 0 && bitmapHeight > 0) {
                            temp.append("<img src=\"").append("cid:").append(attachment.mContentId);
                            temp.append("\" width=\"");
                            temp.append(bitmapWidth);
                            temp.append("\" height=\"");
                            temp.append(bitmapHeight);
                            temp.append("\" />");
                        } else {
                            temp.append("<img src=\"").append("cid:").append(attachment.mContentId).append("\" />");
                        }
                    }
                } catch (Exception e) {
                    Email.log(e.toString());
                }
            }
            insertImageStr = temp.toString();
            return 0;
        }

        // Fills mInitialText with the escaped body text and the account signature. There are two
        // paths: a plain one when the signature has no HTML_SIGNATURE marker, and an HTML one when
        // it does. The signature is added only when the account has flag bit 0x2000 set and the
        // signature is not empty.
        void setInitialComposeText(CharSequence text, String signature) {

            String signatureReal = null;
            mInitialText.setLength(0);

            if (text != null) {
                text = EmailHtmlUtil.escapeCharacterToDisplay(text.toString());
            }

            if (signature == null
                    || (mAccount != null && mAccount.isSignatureEdited() == false)) {
                // No signature text in arguments or there is an account selected
                // with no edited signature - use the standard signature.
                signature = mEmailSignature.getSignatureByCarrier(mAccount);
            }

            if(!signature.contains("HTML_SIGNATURE")) {
                int index = 0;
                if (text != null) {
                    mInitialText.append(text);
                    index = text.length();
                }
                if (mAccount != null && (mAccount.getFlags() & 0x2000) != 0
                        && !TextUtils.isEmpty(signature)) {
                    String temp = EmailHtmlUtil.escapeCharacterToDisplay(signature);
                    // Skips the signature if the buffer already contains its escaped form, so it
                    // is not added twice.
                    if(true != mInitialText.toString().contains(temp)) {
                        // Puts the signature on its own line. When the text is null, index is 0,
                        // so a newline is always added.
                        if (index == 0 || text != null && text.charAt(index - 1) != '\n') {
                            mInitialText.append('\n');
                        }

                        try {
                            String intro = EmailHtmlUtil.escapeCharacterToDisplay(signature);
                            if (intro.length() > 0) {
                                StringBuffer tempHeader = new StringBuffer();
                                tempHeader.append("<div><br></div><div><br></div>");
                                    tempHeader.append("<div>");
                                // The signature is shown in smaller grey text after two blank div
                                // lines.
                                tempHeader.append("<div style=\"font-size:75%;color:#575757\">");
                                tempHeader.append(intro);
                                    tempHeader.append("</div>");

                                tempHeader.append("</div>");
                                intro = tempHeader.toString();

                                mInitialText.append(intro);
                            }
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();

                        }
                    }
                }
            } else {
                // Only the part of the account signature before the HTML_SIGNATURE mark is used.
                if(mAccount != null) {
                     signatureReal = mAccount.getSignature();
                }
                try {
                    if(mAccount != null)
                    {
                        // Keeps only the part of the stored account signature before the marker.
                        // For example, "Regards<br>HTML_SIGNATUREplain" gives "Regards<br>". Any
                        // exception is logged, and signatureReal keeps its earlier value.
                        signatureReal = mAccount.getSignature().split("HTML_SIGNATURE")[0].toString();
                    }
                    // Keep only the body content of signatures with BIDI characters and HTML tags
                    if(CscFeature.getInstance().getEnableStatus("CscFeature_Framework_EnableBidirection"))
                    {
                        // With the bidirection feature enabled, a signature wrapped in a body
                        // element keeps only its contents. For example, "<body dir=rtl>Hi</body>"
                        // becomes "<div>Hi</div>", because the cut starts after the first '>' and
                        // ends at "</body".
                        if (signatureReal != null && signatureReal.startsWith("<body") && signatureReal.contains("</body"))
                        {
                            int sigStart = signatureReal.indexOf('>');
                            int sigEnd = signatureReal.indexOf("</body");
                            signatureReal = signatureReal.substring((sigStart + 1), sigEnd);
                            signatureReal = "<div>" + signatureReal +"</div>";
                        }
                    }
                }catch(Exception e)
                {
                    Log.d("BackgroundSender.EmailBackgroundSenderService", e.toString());
                }

                // When text is given on this path, only the text is added and the signature is
                // omitted.
                if (text != null) {
                    mInitialText.append("<div>"+text + "</div>");

                } else {
                    String intro = "";
                    int length = ((signatureReal != null) ? signatureReal.length() : 0);
                    if(mAccount != null){
                        if((mAccount.getFlags() & 0x2000) != 0
                                && !TextUtils.isEmpty(signature)){

                            // If signatureReal is null, or already in the buffer, the else branch
                            // adds the escaped signature's wrapper markup instead, with
                            // signatureReal or an empty string inside it.
                            if(signatureReal != null
                                    && true != mInitialText.toString().contains(signatureReal)){
                                intro = signatureReal;

                                mInitialText.append("<div><br></div><div><br></div><div><br></div>");
                                mInitialText.append(intro);
                                mInitialText.append("</div></div></div>");
                            }else{
                                intro = EmailHtmlUtil.escapeCharacterToDisplay(signature);

                                if (intro.length() > 0) {
                                    StringBuffer tempHeader = new StringBuffer();
                                    tempHeader.append("<div><br></div><div><br></div>");

                                        tempHeader.append("<div>");

                                    tempHeader.append("<div>");
                                    tempHeader.append((signatureReal==null)?"":signatureReal);
                                    tempHeader.append("</div>");

                                        tempHeader.append("</div>");

                                    intro = tempHeader.toString();

                                    mInitialText.append(intro);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Builds a draft for the default account, saves it with its body and pending attachments,
        // then asks Controller to send it under the caller's job ID. If the default account cannot
        // be restored, nothing is saved and no callback is made.
        public void sendMessage(int jobID,Intent intent) throws RemoteException
        {
            mJobID = jobID;

            mDraft = new EmailContent.Message();
            long accountID = Account.getDefaultAccountId(mContext);
            mDraft.mAccountKey = accountID;
            mAccount = Account.restoreAccountWithId(mContext, accountID);

            // Account may have become invalid, which can cause a variety of problems
            if (mAccount != null) {
            mDraft.mMessageId = Utility.generateMessageId();
            mDraft.mTimeStamp = System.currentTimeMillis();
            // Called with null text, so mInitialText holds only the signature markup. Only the
            // 2000-and-up branch below uses it.
            setInitialComposeText(null, mAccount
                    .mSignature);

            //while change the type of message, change text and html
            if(mJobID < 2000)
            {
                mDraft.mHtml = intent.getStringExtra("html");
                mDraft.mText = intent.getStringExtra("text");
            }
            // Jobs from 2000 up put the attached images inline into the HTML body
            else if(mJobID > 1999)
            {
                checkAttachments();
                mDraft.mHtml = insertImageStr + String.valueOf(mInitialText) + suffix;
            }
            mDraft.mFrom = mAccount.getEmailAddress();
            // Each address array goes from a "; "-joined string to the packed Address form. A
            // missing extra becomes "" before parsing.
            mDraft.mTo = getPackedAddresses(getAddressesAsDelimiterType(intent.getStringArrayExtra("to")));
            mDraft.mCc = getPackedAddresses(getAddressesAsDelimiterType(intent.getStringArrayExtra("cc")));
            mDraft.mBcc = getPackedAddresses(getAddressesAsDelimiterType(intent.getStringArrayExtra("bcc")));
            mDraft.mDisplayName = EmailUtility
                    .makeDisplayName(mContext, mDraft.mTo, mDraft.mCc,
                            mDraft.mBcc);
            mDraft.mSubject = intent.getStringExtra("subject");
            mDraft.mAccountKey = mAccount.mId;
            mDraft.mFlagRead = false;
            mDraft.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
            // Set from the list filled by addAttchment, before the attachments themselves are
            // saved below.
            mDraft.mFlagAttachment = !mAttachments.isEmpty();
                    ContentResolver resolver = getContentResolver();

                    // A saved draft has its header updated through both the synced and the plain
                    // message URIs, and its body updated by message ID. An unsaved draft is
                    // inserted into mailbox type 3 by Controller, which gives it the mId used
                    // below.
                    if (mDraft.isSaved()) {
                        Uri draftUri = ContentUris.withAppendedId(
                                EmailContent.Message.SYNCED_CONTENT_URI, mDraft.mId);
                        Uri uri = ContentUris.withAppendedId(
                                EmailContent.Message.CONTENT_URI, mDraft.mId);
                        ContentValues cv = getUpdateContentValues(mDraft);

                        resolver.update(draftUri, cv, null, null);
                        resolver.update(uri, cv, null, null);

                        ContentValues values = new ContentValues();
                        values.put("textContent", mDraft.mText);
                        values.put("htmlContent", mDraft.mHtml);
                        values.put("textReply", mDraft.mTextReply);
                        values.put("htmlReply", mDraft.mHtmlReply);
                        values.put("introText", mDraft.mIntroText);
                        values.put("sourceMessageKey", mDraft.mSourceKey);
                        EmailContent.Body.updateBodyWithMessageId(mContext, mDraft.mId, values);
                    } else {
                        // save to the drafts mailbox
                        mController.saveToMailbox(mDraft, 3);
                    }

                    // Attachments must be saved after the draft, because each one needs mDraft.mId
                    // as its message key. An unsaved attachment is saved directly. A saved
                    // attachment linked to another message is inserted again as a copy pointing to
                    // this draft. A saved attachment with flag bit 0x10 set is inserted again as
                    // it is.
                    for (Attachment attachment : mAttachments) {
                        // this attachment is new so save it to DB.
                        if (!attachment.isSaved()) {
                            attachment.mMessageKey = mDraft.mId;
                            attachment.save(mContext);
                            // This attachment has not been inserted properly
                            // check item's parent is equal to message's id && has INSET flag.
                        } else if (attachment.mMessageKey != mDraft.mId) {
                            ContentValues cv = attachment.toContentValues();

                            cv.put("flags", attachment.mFlags);
                            cv.put("messageKey", mDraft.mId);
                            getContentResolver().insert(Attachment.CONTENT_URI, cv);
                        } else if ((attachment.mFlags & 0x10) != 0) {
                            ContentValues cv = attachment.toContentValues();

                            cv.put("flags", attachment.mFlags);
                            getContentResolver().insert(Attachment.CONTENT_URI, cv);
                        }
                    }

                    // Clears the list so that the next job starts with no attachments.
                    mAttachments.clear();

                    mDraft.mIntroText = null;
                    mDraft.mTextReply = null;
                    mDraft.mHtmlReply = null;
                    mDraft.mSourceKey = 0;
                    // clear the reply and forward type flags
                    mDraft.mFlags &= ~3;

                    // Makes sure the draft has a provider ID before its body row is written and
                    // before it is sent.
                    if (!mDraft.isSaved()) {
                        mController.saveToMailbox(mDraft, 3);
                    }

                    // Writes the body text and HTML by message ID, with the reply and intro fields
                    // that were cleared just above.
                    ContentValues values = new ContentValues();
                    values.put("textContent", mDraft.mText);
                    values.put("htmlContent", mDraft.mHtml);
                    values.put("textReply", mDraft.mTextReply);
                    values.put("htmlReply", mDraft.mHtmlReply);
                    values.put("introText", mDraft.mIntroText);
                    values.put("sourceMessageKey", mDraft.mSourceKey);
                    EmailContent.Body.updateBodyWithMessageId(mContext, mDraft.mId, values);

                // The mapping must be stored before sending, because Controller may call
                // sendMailCallback for this message before sendMessage returns.
                mJobIds.put(mDraft.mId, jobID);
                try {
                    mController.sendMessage(mDraft.mId, mDraft.mAccountKey);
                } catch (Exception e) {
                    // A synchronous failure from Controller is reported to every callback as
                    // result 0 under this job ID.
                    Log.e("BackgroundSender.EmailBackgroundSenderService", "Failed to send Email");
                    final int N = mResponseCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            mResponseCallbacks.getBroadcastItem(i).onResponse(jobID, 0);
                        } catch (RemoteException re) {
                        }
                    }
                    mResponseCallbacks.finishBroadcast();
                }
            }
        }
    };

    /**
     * Binding of {@link com.android.email.backgroundsender.IEmailRemoteService}
     */
    private final IEmailRemoteService.Stub mCallbackBinder = new IEmailRemoteService.Stub() {

        // Adds the client's callback to the list used for the 0 and 1 result broadcasts. It
        // returns false for a null callback or a failed registration.
        public boolean registerCallback(IEmailRemoteServiceCallback cb) {
            boolean result = false;
            if (cb != null){
                result = mResponseCallbacks.register(cb);
                if(result){
                    Log.d("BackgroundSender.EmailBackgroundSenderService","regstercallback successed");
                } else {
                    Log.d("BackgroundSender.EmailBackgroundSenderService","regstercallback failed");
                }
            }
            return result;
        }

        public void unregisterCallback(IEmailRemoteServiceCallback cb) {
            if (cb != null){
                mResponseCallbacks.unregister(cb);
            }
        }
    };

    /**
     * Thread: UI
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("BackgroundSender.EmailBackgroundSenderService", "EmailBackgroundSenderService : onBind()");
        // The Intent action selects the interface: the sender binder, the callback binder, or null
        // for any other action, in which case the bind is refused.
        if(IEmailBackgroundSender.class.getName().equals(intent.getAction())) {
            Log.d("BackgroundSender.EmailBackgroundSenderService", "EmailBackgroundSenderService : return mServiceBinder");
            return mServiceBinder;
        } else if(IEmailRemoteService.class.getName().equals(intent.getAction())) {
            Log.d("BackgroundSender.EmailBackgroundSenderService", "EmailBackgroundSenderService : return mCallbackBinder");
            return mCallbackBinder;
        }
        return null;
    }
}
