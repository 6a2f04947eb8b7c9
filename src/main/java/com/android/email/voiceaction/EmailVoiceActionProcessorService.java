/*
 * Handles voice-command intents forwarded by the receiver, on IntentService's single worker
 * thread: it either composes and sends an email or reports whether a usable account exists. For a
 * send request, the recipients, subject, body and optional image URIs are copied from the wrapped
 * intent into instance fields. A Message is then filled from those fields and the account's
 * signature template, saved, given its attachments and handed to the Controller to send. Results
 * and errors go back as broadcasts carrying a "Message" extra, and the account check also
 * broadcasts a boolean. Validation failures surface as VoiceActionException with a numeric type.
 */
package com.android.email.voiceaction;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;

import com.android.email.Controller;
import com.android.email.EmailConnectivityManager;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.AccountSigTempSetting;
import com.android.emailcommon.internet.HtmlConverter;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.SignatureTemplate;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EmailVoiceActionProcessorService extends IntentService {

    /**
     * These fields hold the request currently being processed; IntentService handles one intent at
     * a time, so they are rewritten by each send but otherwise survive between requests.
     */
    private String[] mTo;
    private String mSubject;
    private String mBody;
    private ArrayList<Uri> imageUri;
    private String mChangedTo;
    /**
     * Only the provider's "_size" column is read, to size image attachments.
     */
    private static final String[] ATTACHMENT_META_SIZE_PROJECTION
            = new String[] {"_size"};

    public EmailVoiceActionProcessorService() {
        // The name passed to IntentService names its worker thread.
        super("com.android.email.action.voice.service");
    }

    /**
     * Wraps the caller's intent in EXTRA_INTENT under the service action; onHandleIntent unwraps
     * it and dispatches on the inner intent's action.
     */
    static public void startVoiceActionResponseService(Context context, Intent intent) {
        Intent i = new Intent(context, EmailVoiceActionProcessorService.class);
        i.setAction("com.android.email.action.voice.service");
        i.putExtra(Intent.EXTRA_INTENT, intent);
        context.startService(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the service action are ignored, so only requests built by
        // startVoiceActionResponseService are processed.
        if (!"com.android.email.action.voice.service".equals(intent.getAction())) {
            return;
        }
        Intent receiveIntent = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String sendAction = receiveIntent.getAction();
        if ("com.android.email.action.voice.SEND_MESSAGE".equals(sendAction)) {
            try {
                sendMessage(receiveIntent);
                // The success broadcast is sent before the network check, so with no active
                // network the listener receives two broadcasts: success, then the network notice.
                returnMessage("com.android.email.action.voice.RETURN_SEND",
                        getString(R.string.mailSentSuccess));
                int isNetworkType = EmailConnectivityManager.getActiveNetworkType(this);
                // -1: no active network
                if (isNetworkType == -1) {
                    returnMessage("com.android.email.action.voice.RETURN_SEND",
                            getString(R.string.email_activity_networkinfo_text));
                }
            } catch (VoiceActionException e) {
                // Every type thrown in this class is 2 or 3, so a failed send always broadcasts
                // the error text; only type 0 is silent.
                if (e.getExceptionType() != 0) {
                    returnMessage("com.android.email.action.voice.RETURN_SEND",
                            getString(R.string.voiceaction_error_message_view));
                }
            }
        } else if ("com.android.email.action.voice.VALID_ACCOUNT".equals(sendAction)) {
            boolean isExistAccount = existValidAccountAddress();
            Intent broadintent;
            if (!isExistAccount) {
                // When no account exists, a text broadcast is sent first, and the RETURN_VALID
                // broadcast follows in both cases.
                returnMessage("com.android.email.action.voice.RETURN_SEND",
                        getString(R.string.voiceaction_error_network_on_view));
            }
            broadintent = new Intent("com.android.email.action.voice.RETURN_VALID");
            // The extra key is spelled "VaildEmail"; listeners must use exactly that key.
            broadintent.putExtra("VaildEmail", Boolean.valueOf(isExistAccount));
            sendBroadcast(broadintent);
        }
    }


    private void returnMessage(String action, String msg) {
        Intent intent = new Intent(action);
        intent.putExtra("Message", msg);
        sendBroadcast(intent);
    }

    private void sendMessage(Intent receiveIntent)
            throws VoiceActionException {

        // Uses the same account lookup as existValidAccountAddress, so the validity check and the
        // actual send agree on which account is used; -1 means none was found.
        long accountId = UiUtilities.getAccountIdExceptEasDaumOrNaver(this, -1L);
        if (accountId == -1L) {
            throw new VoiceActionException(3);
        }
        Account account = Account.restoreAccountWithId(this, accountId);
        checkNullException(account, 3);
        // Must run before makeMessage, which reads mChangedTo, mSubject and mBody, and before the
        // attachment loop, which reads imageUri.
        retreiveIntentData(receiveIntent);
        EmailContent.Message message = new EmailContent.Message();
        Uri fileUri = makeMessage(message, account);
        Controller controller = Controller.getInstance(getApplication());
        // Attachments are built only after saving, because they take message.mId as their message
        // key.
        controller.saveToMailbox(message, 3);
        if (fileUri != null) {
            // A non-null URI comes back from makeMessage only for an image signature template,
            // whose cached image is attached here.
            Attachment attachment = getAttachment(message.mId, fileUri);
            attachment.save(this);
        }
        if (imageUri != null) {
            for (Uri iUri : imageUri) {
                Attachment attachment = getImageAttachment(message.mId, iUri);
                attachment.save(this);
            }
            // Cleared and nulled because retreiveIntentData only assigns imageUri when images are
            // present; a stale list would otherwise be attached to the next message.
            imageUri.clear();
            imageUri = null;
        }
        // Sending comes last, after the message and all its attachment rows have been saved.
        controller.sendMessage(message);
    }

/**
 * @return true If there are valid email accounts. Otherwise false. 
 */
    private boolean existValidAccountAddress() {
        long accountId = UiUtilities.getAccountIdExceptEasDaumOrNaver(this, -1L);
        if (accountId == -1L) {
            return false;
        }

        return true;
    }

    private String getPackedAddresses(final String addresses) {
        // Parsing then packing converts the comma-joined recipient text into the packed address
        // form stored in Message fields.
        return Address.pack(Address.parse(addresses));
    }

    private Uri makeMessage(Message message, Account account) {
        Uri attFileUri = null;

        // An existing message id is kept and only a missing or empty one is generated.
        if (message.mMessageId == null || message.mMessageId.length() == 0) {
            message.mMessageId = Utility.generateMessageId();
        }
        message.mTimeStamp = System.currentTimeMillis();
        message.mReservedTime = null;

        message.mFrom = new Address(account.getEmailAddress(), account.getSenderName()).pack();

        message.mTo = getPackedAddresses(mChangedTo);
        message.mCc = null;
        message.mBcc = null;

        message.mSubject = mSubject;
        // Derived from the subject text after its last colon; see changeSubToInSub.
        message.mInteractiveSubject = changeSubToInSub(mSubject);

        message.mFlagAttachment = false;
        message.mText = mBody;

        String tempHtml = "";
        SignatureTemplate sigtemp = SignatureTemplate.restoreSignatureTemplateWithId(this,
                account.getSigTempId());
        String exSign = sigtemp.getExtraSignature();

        // Three cases: a non-default template replaces the text with HTML, a default template
        // appends the account signature, and templates off append the extra signature.
        if (account.isSigTempOn() && !sigtemp.mIsDefault) {
            message.mFlagAttachment = true;
            // -1: template without an image
            if (sigtemp.mTemplateType == -1) {
                // For a template without an image, the body text goes into the HTML and mText is
                // then nulled, so the message carries only the HTML.
                tempHtml = HtmlConverter.makeTemplateWithSignatureAndType(null,
                        message.mText, exSign,
                        false, true);
                message.mText = null;
            } else {
                // Image templates build the HTML around the cached image's file URI, and that URI
                // is returned so sendMessage attaches the file.
                attFileUri = getFileUri(sigtemp);
                tempHtml = HtmlConverter.makeTemplateWithSignatureAndType(attFileUri.toString(),
                        null, exSign, false, false);
            }
            message.mHtml = tempHtml;
        } else if (account.isSigTempOn() && sigtemp.mIsDefault) {
            message.mText = message.mText + getAccountSignature(account);
        } else {
            message.mText = message.mText + exSign;
        }

        message.mAccountKey = account.mId;

        // Cc and Bcc were just set to null, so the display name comes from the To list alone.
        message.mDisplayName = makeDisplayName(message.mTo, message.mCc, message.mBcc);
        message.mFlagRead = true;
        message.mFlagLoaded = 1;
        message.mFlags |= 0x20000;

        message.mIntroText = null;
        message.mTextReply = null;
        message.mHtmlReply = null;

        return attFileUri;
    }

    private Attachment getAttachment(long mId, Uri uri) {
        final Attachment attachment = new Attachment();
        attachment.mMessageKey = mId;
        attachment.mFileName = Utility.getContentFileName(this, uri);
        attachment.mContentUri = uri.toString();

        // Sizes stay -1 for any non-file URI; for file URIs an unreadable or zero length is
        // replaced by a fixed fallback size.
        long attachmentSize = -1;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            final String uriPath = uri.getPath();
            if (uriPath != null) {
                final File file = new File(uriPath);
                attachmentSize = file.length();
            }
            if (attachmentSize <= 0) {
                attachmentSize = 20971521L;
            }
        }
        attachment.mSize = attachmentSize;
        attachment.mMimeType = AttachmentUtilities.inferMimeTypeForUri(this, uri);
        attachment.mFlags |= 0x8000;
        // System.nanoTime makes the content id differ on each call, so repeated sends get distinct
        // ids.
        attachment.mContentId = "signaturetemplate_" + System.nanoTime() + "@mailer.example";
        return attachment;
    }

    private Attachment getImageAttachment(long mId, Uri uri) {
        final Attachment attachment = new Attachment();
        attachment.mMessageKey = mId;
        attachment.mFileName = Utility.getContentFileName(this, uri);
        attachment.mContentUri = uri.toString();
        // Remains -1 when the provider returns no cursor or no rows; the cursor is always closed
        // in the finally block.
        long attachmentSize = -1;
        ContentResolver contentResolver = getContentResolver();
        final Cursor metadataCursor = contentResolver.query(uri,
                ATTACHMENT_META_SIZE_PROJECTION, null, null, null);
        if (metadataCursor != null) {
            try {
                if (metadataCursor.moveToFirst()) {
                    attachmentSize = metadataCursor.getLong(0);
                }
            } finally {
                metadataCursor.close();
            }
        }
        attachment.mSize = attachmentSize;
        attachment.mMimeType = AttachmentUtilities.inferMimeTypeForUri(this, uri);
        return attachment;
    }


    private Uri getFileUri(SignatureTemplate sigtemp) {
        Uri imgUrl = null;
        // Templates with a type of -1 or below have no image, and the method then returns null.
        if (sigtemp.mTemplateType > -1) {
            int sTemplateType = sigtemp.getTemplateType();
            int fileId = AccountSigTempSetting.getFileNameSigTempTypeContent(sTemplateType);
            // Images are cached in the app's external cache under sigtemp, one file per template
            // type, such as st_sample2.png for type 2.
            File dirs = new File(getExternalCacheDir().getAbsolutePath() + "/sigtemp/");
            if (!dirs.exists()) {
                dirs.mkdir();
            }
            File imgFile = new File(dirs.getAbsolutePath(), "st_sample" + sTemplateType + ".png");

            // Copy the template image from raw resources into the cache once
            if (!imgFile.exists()) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = getResources().openRawResource(fileId);
                    fos = new FileOutputStream(imgFile);
                    byte[] readBytes = new byte[1024];
                    int b = 0;
                    while ((b = is.read(readBytes, 0, 1024)) != -1) {
                        fos.write(readBytes, 0, b);
                    }
                } catch (Exception e) {
                    // A partial file is deleted on a read, write or close failure so the next call
                    // retries the copy instead of reusing a broken image.
                    imgFile.delete();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            imgFile.delete();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            imgUrl = Uri.fromFile(imgFile);
        }
        return imgUrl;
    }

    private String getAccountSignature(Account account) {
        // Three newlines separate the body from the signature; a null account yields an empty
        // string, though sendMessage has already rejected a null account.
        return (account == null) ? "" : "\n\n\n" + account.mSignature;
    }

    private String changeSubToInSub(String subject) {
        String inSub;
        if (subject != null) {
            // Keeps the text after the last colon, trimmed: "Re: Fwd: Lunch" gives "Lunch", while
            // "Note:" ends in the colon and is only trimmed; a null subject gives an empty string.
            int strFirstFind = subject.lastIndexOf(":"); 
            if (strFirstFind != -1 && strFirstFind < subject.length() - 1) {
                inSub = subject.substring(strFirstFind + 1).trim();
            } else {
                inSub = subject.trim();
            }

        } else {
            inSub = "";
        }
        return inSub;
    }


    private void retreiveIntentData(Intent receiveIntent) throws VoiceActionException {

        // Recipients, subject and body are all required, and each missing one raises type 2.
        mTo = receiveIntent.getStringArrayExtra(Intent.EXTRA_EMAIL); 
        checkDataNotFoundException(mTo);

        // Joins the recipients for later parsing: {"a@x", "b@y"} becomes "a@x, b@y".
        mChangedTo = TextUtils.join(", ", mTo);

        mSubject = receiveIntent.getStringExtra(Intent.EXTRA_SUBJECT); 
        checkNullException(mSubject, 2);

        CharSequence bodyText = receiveIntent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        mBody = (bodyText == null) ? null : bodyText.toString();
        checkNullException(mBody, 2);

        // Image URIs arrive as a serialized list of strings under EXTRA_ORIGINATING_URI; null
        // entries are skipped, and imageUri stays null when the extra is absent.
        ArrayList<String> imgStr = (ArrayList<String>) receiveIntent
                .getSerializableExtra(Intent.EXTRA_ORIGINATING_URI);
        if (imgStr != null) {
            imageUri = new ArrayList<Uri>();
            for (String imgName : imgStr) {
                if (imgName != null) {
                    imageUri.add(Uri.parse(imgName));
                }
            }
        }

    }

    /**
     * Raises the given type for a null value; callers use 3 for a missing account and 2 for
     * missing intent data.
     */
    private void checkNullException(Object objectCheck, int exceptionType)
            throws VoiceActionException {
        if (objectCheck == null) {
            throw new VoiceActionException(exceptionType);
        }
    }

    /**
    * Throws a VoiceActionException of type 2 if the recipient array is missing.
    */
    private void checkDataNotFoundException(String[] objectCheck) throws VoiceActionException {
        if (objectCheck == null) {
            throw new VoiceActionException(2);
        }
    }

    private String makeDisplayName(String to, String cc, String bcc) {
        final String[] inputs = new String[] {
                to, cc, bcc
        };

        // Counts addresses across all three lists and remembers the first one found, which
        // supplies the name.
        int addressCount = 0;
        Address firstAddress = null;

        for (final String input : inputs) {
            final Address[] addresses = Address.unpack(input);
            addressCount += addresses.length;
            if (firstAddress == null && addresses.length > 0) {
                firstAddress = addresses[0];
            }
        }

        String displayName;
        if (addressCount == 0) {
            displayName = "";
        } else {
            // Name order: the address's personal part, then a single-row Contacts lookup by email
            // address, then the text before the first "@".
            displayName = firstAddress.getPersonal();

            if (TextUtils.isEmpty(displayName)) {
                final Builder contactUri = Email.CONTENT_FILTER_URI.buildUpon()
                        .appendPath(firstAddress.getAddress())
                        .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(1));
                final Cursor c = getApplicationContext().getContentResolver().query(
                        contactUri.build(), new String[] {
                            ContactsContract.Contacts.DISPLAY_NAME
                        }, null, null, null);
                try {
                    if (c != null && c.moveToFirst()) {
                        displayName = c.getString(0);
                    } else {
                        final String fullName = firstAddress.getAddress();
                        displayName = fullName.split("@")[0];
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            // With several recipients, the name is formatted together with the count of the
            // others, so three recipients give the first name and 2.
            if (addressCount != 1) {
                displayName = getString(R.string.message_compose_display_name, displayName,
                        addressCount - 1);
            }
        }
        return displayName;
    }

}
