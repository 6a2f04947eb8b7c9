/*
 * Turns a send request carried in an Intent into a message saved in the default account's outbox,
 * then reports a status code back to the caller. onHandleIntent resets the shared mMessage field,
 * and buildMessage then resolves the default account and fills in the sender. addAddresses and
 * parseAddresses fill the To, Cc and Bcc fields, after which the subject, text and HTML body are
 * copied in. Only on STATUS_OK does saveToOutbox stamp the message with the mOutboxId that
 * buildMessage set, and save it. done then sends the caller's PendingIntent, if there is one, with
 * the status, plus a follow-up Intent to open account setup when no account was found.
 */
package com.android.email.service;

import android.accounts.Account;
import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.android.common.contacts.ContactEntry;
import com.android.common.contacts.ValidatorUtility;
import com.android.email.activity.PromptForAccountSetup;
import com.android.email.util.EmailGamsAccountUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.IntentUtilities;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * IntentService handles one Intent at a time on a single worker thread, so mMessage and mOutboxId
 * are reused from one request to the next rather than shared between concurrent ones.
 */
public class EmailSenderService extends IntentService {

    /** for debug */
    private static final String TAG = "EmailSenderService";

    /**
     * Set to the service itself in the constructor and used as the Context for the provider,
     * account and PendingIntent calls.
     */
    Context mContext;

    /**
     * Constructor; required
     */
    public EmailSenderService () {
        super("EmailSenderService");
        // With redelivery on, an Intent whose handling is cut short by the process being killed is
        // delivered again, so the same request can be processed a second time.
        setIntentRedelivery(true);
        mContext = this;
    }

    /** Constants used in bundled Intent extras */
    private static final String EXTRA_PENDING_INTENT = "pendingIntent";
    /**
     * Extra key under which a PendingIntent for account setup is added to the result Intent, only
     * for STATUS_NO_ACCOUNT.
     */
    private static final String EXTRA_LAUNCH_THIS_INTENT = "launchThisIntent";
    /**
     * Extra key carrying the int status in the fill-in Intent sent back to the caller.
     */
    private static final String STATUS_CODE = "statusCode";
    /**
     * Recipient kinds passed to parseAddresses to pick which message field receives the packed
     * list.
     */
    private static final int RECIPIENT_TO = 1;
    private static final int RECIPIENT_CC = 2;
    private static final int RECIPIENT_BCC = 3;

    /** Status codes returned to launching Activity */
    static final int STATUS_OK = 0;                 // Normal (non-error) case
    /**
     * Any code other than STATUS_OK skips saving and makes done send RESULT_CANCELED.
     */
    static final int STATUS_INVALID_EMAIL = 1;      // Missing/invalid email address
    static final int STATUS_NO_RECIPIENT = 2;       // Missing recipient addresses
    static final int STATUS_NO_ACCOUNT = 3;         // Devices doesn't have an AMAZON_GAMS account

    /** Data structures for gathering data during message composition */
    private EmailContent.Message mMessage = new EmailContent.Message();
    /**
     * Outbox mailbox id for the current account, set in buildMessage before the addresses are
     * parsed and copied into the message by saveToOutbox; it is -1 until then.
     */
    long mOutboxId = -1;

    @Override
    protected void onHandleIntent(Intent intent) {

        // A fresh message for each request, so fields from an earlier Intent, such as a Cc list
        // that this one lacks, don't carry over.
        mMessage = new EmailContent.Message();
        int status = buildMessage(intent);
        if (status == STATUS_OK) {
            saveToOutbox(mMessage);
     }
        // done runs for every status, so the caller hears back on failure as well as on success.
        done(intent, status);
    }


    /**
     * The status starts at STATUS_NO_ACCOUNT, so a missing default account, an id lookup that
     * gives -1, or a provider account that can't be restored all return that code. Once the
     * account is found, the result comes from addAddresses, and the subject and body are read only
     * when the addresses pass.
     */
    protected int buildMessage(Intent intent) {
        int status = STATUS_NO_ACCOUNT;

        // Get and validate the system's default account
        Account defaultAccount = EmailGamsAccountUtils.getDefaultAccount(mContext);
        if (defaultAccount != null) {

            AccountManagerDelegate accountManager = AccountManagerDelegate.get(this);

            // The accountKey is the AccountManagerService account's unique long ID
            long accountKey = EmailGamsAccountUtils.getAccountId(accountManager, defaultAccount, this);
            // The status stays STATUS_NO_ACCOUNT on this path.
            if (accountKey == -1) {
                String error = "buildMessage(): can't get default account id" + defaultAccount.name;
                Logging.error(TAG, error);
            }
            else {
                // Validate the account restoring a Email Provider Account, which is required
                // to access the Email Providers Accounts/Mailboxes/Messages tables
                com.android.emailcommon.provider.Account account = com.android.emailcommon.provider.Account
                        .restoreAccountWithId(mContext, accountKey);

                if (account == null) {
                    String error = "buildMessage(): account doesn't exist for id " + accountKey;
                    Logging.error(TAG, error);
                }
                else {
                    // mailbox type 4: outbox
                    mOutboxId = Mailbox.findOrCreateMailboxOfType(mContext, account.mId, Mailbox.TYPE_OUTBOX);
                    mMessage.mAccountKey = account.mId;
                    // The message is tied to the provider account row and gets a newly generated
                    // message id.
                    mMessage.mMessageId = Utility.generateMessageId();
                    String displayName = account.getSenderName();
                    String email = account.getEmailAddress();
                    ContactEntry contact = ContactEntry.createTempEntry(displayName, email,
                            ContactEntry.ContactEntryType.EMAIL_ADDRESS);
                    // The sender is packed from the account's display name and address in the same
                    // ContactEntry form that the recipient fields use.
                    mMessage.mFrom = contact.pack();
                    status = addAddresses(intent);
                    if (status == STATUS_OK) {
                        mMessage.mSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                        mMessage.mText = intent.getStringExtra(Intent.EXTRA_TEXT);
                        // A missing or empty text gives an empty HTML body; otherwise the plain
                        // text is wrapped as a Spanned and converted with Html.toHtml.
                        mMessage.mHtml = (TextUtils.isEmpty(mMessage.mText)) ? ""
                                : Html.toHtml(new SpannedString(mMessage.mText));
                        String msg = "buildMessage(): returning status=" + status;
                        Logging.log(TAG, msg);
                    }
                }
            }
        }
        return status;
    }

    /**
     * The To list is required: for a null or empty EXTRA_EMAIL array, parseAddresses returns
     * STATUS_NO_RECIPIENT, which is returned without Cc or Bcc being looked at. Cc and Bcc are
     * optional, are parsed only when present, and return at the first invalid address.
     */
    protected int addAddresses(Intent intent) {
        String[] addresses;
        int status;

        // Add addresses from each type.  The "To" type field is required, so if it's
        // missing or invalid, do no more work
        addresses = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        status = parseAddresses(addresses, RECIPIENT_TO);
        if (status == STATUS_OK) {
            addresses = intent.getStringArrayExtra(Intent.EXTRA_CC);
            // This emptiness check keeps an absent Cc from turning into STATUS_NO_RECIPIENT inside
            // parseAddresses.
            if (addresses != null && addresses.length != 0) {
                status = parseAddresses(addresses, RECIPIENT_CC);
                if (status != STATUS_OK) {
                    return status;
                }
            }
            addresses = intent.getStringArrayExtra(Intent.EXTRA_BCC);
            if (addresses != null && addresses.length != 0) {
                status = parseAddresses(addresses, RECIPIENT_BCC);
                if (status != STATUS_OK) {
                    return status;
                }
            }
        }
        return status;
    }

    /**
     * Each array element may hold several comma-separated RFC 822 addresses. For example, one
     * element holding a named address and a bare address yields two contacts, the second with a
     * null name. Tokens with no address are skipped, so if none has one, the field is packed from
     * an empty list and STATUS_OK is returned. A single invalid address returns
     * STATUS_INVALID_EMAIL before the field is written.
     */
    private int parseAddresses(String[] addresses, int type) {
        int status = STATUS_OK;

        if (addresses == null || addresses.length == 0) {
            return STATUS_NO_RECIPIENT;
        }
        // Gather the addresses, then pack them all into the message.
        ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();
        for (String addressStr : addresses) {
            Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(addressStr);
            for (Rfc822Token token : tokens) {
                String address = token.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    // Validate email address
                    if (!ValidatorUtility.isValidAddresses(address)) {
                        String error = "addAddresses(): invalid email address=" + address;
                        Logging.info(TAG, error);
                        return STATUS_INVALID_EMAIL;
                    }
                    String name = token.getName();
                    // An empty display name is stored as null, so the contact carries only the
                    // address.
                    if (TextUtils.isEmpty(name)) {
                        name = null;
                    }
                    ContactEntry contact = ContactEntry.createTempEntry(name, address,
                            ContactEntry.ContactEntryType.EMAIL_ADDRESS);
                    contacts.add(contact);
                }
            }
        }
        String msg = "addAddresses(): contacts size=" + contacts.size() + ", type=" + type;
        Logging.log(TAG, msg);
        // A type other than the three recipient constants writes no field.
        switch (type) {
            case RECIPIENT_TO:
                mMessage.mTo = ContactEntry.pack(contacts.toArray(new ContactEntry[0]));
                break;
            case RECIPIENT_CC:
                mMessage.mCc = ContactEntry.pack(contacts.toArray(new ContactEntry[0]));
                break;
            case RECIPIENT_BCC:
                mMessage.mBcc = ContactEntry.pack(contacts.toArray(new ContactEntry[0]));
                break;
        }
        return status;
    }

    /**
     * Relies on the mOutboxId that buildMessage set, so it runs only after a STATUS_OK build. The
     * local and server timestamps get the same current time in milliseconds before the message is
     * saved through the provider.
     */
    private void saveToOutbox(EmailContent.Message message) {
        message.mMailboxKey = mOutboxId;
        message.mTimeStamp = System.currentTimeMillis();
        message.mServerTimeStamp = message.mTimeStamp;
        message.save(mContext);
    }

    /** Called when the IntentService is finished. Notify caller. */
    private void done(Intent intent, int status) {
        // With no PendingIntent extra, the caller is not notified at all.
        PendingIntent pendingIntentForResult = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        if (pendingIntentForResult != null) {
            try {
                // When sent, this fill-in Intent merges the status and any launch Intent into the
                // caller's PendingIntent. The result code is RESULT_OK only for STATUS_OK.
                Intent addedFillinIntent = new Intent();
                addedFillinIntent.putExtra(STATUS_CODE, status);
                addLaunchIntent(addedFillinIntent, status);     // add any required followup
                pendingIntentForResult.send(mContext,
                        (status == STATUS_OK) ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        addedFillinIntent);

            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent is only logged; a message that was already saved stays
                // in the outbox.
                Logging.error(TAG, "done(): PendingIntent.send() error:" + e);
            }
        }
    }

    /**
     * Add any follow on Intent for foreground Activity to start.
     */
    private void addLaunchIntent (Intent addedFillinIntent, int status) {
        PendingIntent launchThisIntent = null;
        // Only a missing account adds a follow-up: a PendingIntent for the account setup screen,
        // which the receiving activity can start.
        if (status == STATUS_NO_ACCOUNT) {
            Intent intent = IntentUtilities.createRestartAppIntent(mContext, PromptForAccountSetup.class);
            launchThisIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            addedFillinIntent.putExtra(EXTRA_LAUNCH_THIS_INTENT, launchThisIntent);
        }

    }
 }
