/*
 * Static helpers for the mail UI. They read an account id from an Intent's data URI and match it
 * against known accounts, load a conversation's first message through the content resolver, check
 * VIP status by a conversation's first participant, and show a contact dialog. createContactDialog
 * builds a title from the address, asks HwUtils whether a contact exists, and passes the result to
 * ContactDialogOptions. ContactDialogOptions also serves as the click listener and sends each
 * choice to a compose, add, view, save, VIP or social-profile action. The only mutable shared
 * state is the static mAlertDialog, which keeps a second dialog from opening while one is showing.
 */
package com.huawei.mail.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.browse.MessageCursor;
import com.android.email.providers.Account;
import com.velberia.mail.providers.Address;
import com.android.email.providers.Conversation;
import com.android.email.providers.ConversationInfo;
import com.android.email.providers.Message;
import com.android.email.providers.ConversationInfo.ParticipantInfo;
import com.android.email.providers.UIProvider;
import com.android.email.utils.Utils;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.emailcommon.providers.VipMemberCache;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.providers.CheckContactsLoginLinkedInTask;
import com.huawei.mail.providers.UiVipMember;
import com.huawei.mail.ui.UiVipMemberAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class CommonHelper {
    private static final String TAG = "CommonHelper";

    /**
     * Holds the last dialog built by createContactDialog. It is checked there so that a new dialog
     * is built only when none exists or the last one is no longer showing.
     */
    private static AlertDialog mAlertDialog = null;

    /**
     * Builds the provider URI string for an account: id 7 gives .../uiaccount/7.
     * isExistNewAccountId compares this string with each Account.uri, so the format must match
     * those URIs exactly.
     */
    private static String constructAccountUri(long accountId) {
        return "content://com.android.email.provider/uiaccount/" + accountId;
    }

    /**
     * Returns true only when the Intent carries a usable ACCOUNT_ID and the URI built from it
     * equals the uri of one of allAccounts. An id of -1 (no data, no parameter, or text that does
     * not parse) skips the loop and returns false, so allAccounts is not touched then; otherwise
     * it must be non-null.
     */
    public static boolean isExistNewAccountId(Intent intent, Account[] allAccounts) {
        long newAccountId = getAccountIdFromIntent(intent);

        boolean isExist = false;
        if (newAccountId != -1) {
            String lastAccountUri = constructAccountUri(newAccountId);
            for (Account account : allAccounts) {
                if (lastAccountUri.equals(account.uri.toString())) {
                    isExist = true;
                    break;
                }
            }
            LogUtils.d(TAG, "isExistNewAccountId->enterinbox->newAccountId " + newAccountId + " doesn't exist:");
        }

        return isExist;
    }

    /**
     * There is no check for -1 here, so an Intent without a valid ACCOUNT_ID produces a string
     * ending in /uiaccount/-1.
     */
    public static String constructNewAccountUri(Intent intent) {
        long newAccountId = getAccountIdFromIntent(intent);
        return constructAccountUri(newAccountId);
    }

    public static long getAccountIdFromIntent(Intent intent) {
        long newAccountId = -1;
        try {
            newAccountId = getLongFromIntent(intent, "ACCOUNT_ID");
        } catch (Exception ex) {
            LogUtils.w(TAG, "getAccountIdFromIntent->ex:" + ex.getMessage(), ex);
        }
        return newAccountId;
    }

    /**
     * A null Intent or one without data gives -1 instead of throwing.
     */
    private static long getLongFromIntent(Intent intent, String paramName) {
        long result = -1;
        if (intent != null && intent.getData() != null) {
            result = getLongParamFromUri(intent.getData(), paramName, -1);
        }
        return result;
    }

    /**
     * A missing or empty parameter gives defaultValue, and so does text that Long.parseLong
     * rejects, such as "12a" or a number past Long.MAX_VALUE.
     */
    private static long getLongParamFromUri(Uri uri, String paramName, long defaultValue) {
        String param = uri.getQueryParameter(paramName);
        if (!TextUtils.isEmpty(param)) {
            try {
                return Long.parseLong(param);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String getStringAfterMailPrefix(String sender) {
        if (TextUtils.isEmpty(sender)) {
            return "";
        } else {
            int mailPrefixIndex = sender.indexOf("@");
            if (mailPrefixIndex >= 0 && mailPrefixIndex < sender.length() - 1) {
                return sender.substring(mailPrefixIndex + 1);
            } else {
                return sender;
            }
        }
    }

    /**
     * Queries the message list URI for one conversation, narrowed by account key (the last path
     * segment of accountUri), mailbox id and thread id, and returns the first row as a Message. It
     * returns null when there is no cursor or no rows. A null conversation or accountUri throws
     * inside the try, so that case is logged and also yields null.
     */
    public static Message getMessageByConversation(Context context, Conversation conversation) {
        Message message = null;
        Cursor cursorTemp = null;
        MessageCursor cursor = null;
        try {
            Uri.Builder builder = EmailContent.MESSAGE_LIST_URI.buildUpon()
                    .appendPath(String.valueOf(conversation.id))
                    .appendQueryParameter("accountKey", conversation.accountUri.getLastPathSegment())
                    .appendQueryParameter("folderId", String.valueOf(conversation.mailboxKey))
                    .appendQueryParameter("subjectId", String.valueOf(conversation.threadId));
            cursorTemp = context.getContentResolver().query(builder.build(), UIProvider.MESSAGE_PROJECTION, null, null,
                    null);
            if (cursorTemp != null) {
                // MessageCursor wraps the raw cursor and gets the conversation through the lambda.
                // getMessage is read before the finally block closes both cursors.
                cursor = new MessageCursor(cursorTemp, () -> conversation);
                if (cursor.moveToFirst()) {
                    message = cursor.getMessage();
                }
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "getMessageByConversation->ex:", ex);
        } finally {
            if (cursorTemp != null) {
                cursorTemp.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Linear search with equals called on each element. a must be non-null, and so must every
     * element checked before a match. A null o simply never matches.
     */
    public static final boolean arrayContains(Object[] a, Object o) {
        int count = a.length;
        for (int i = 0; i < count; i++) {
            if (a[i].equals(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as arrayContains, but it returns the first matching position, or -1 when nothing
     * matches: for {"x","y","y"} and "y" it returns 1.
     */
    public static final int arrayIndex(Object[] a, Object o) {
        int count = a.length;
        for (int i = 0; i < count; i++) {
            if (a[i].equals(o)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens a compose screen addressed to accountAddress through a mailto SENDTO intent. The
     * account_id extra is the last path segment of accountUri, passed as a String rather than a
     * long. With a null accountUri the extra is left out.
     */
    private static void dialogToComposeMessage(Context context, String accountAddress, Uri accountUri) {
        if (context == null || TextUtils.isEmpty(accountAddress)) {
            LogUtils.w(TAG, "dialogToComposeMessage->error params");
            return;
        }
        Uri sendToAddress = Uri.fromParts("mailto", accountAddress, null);
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, sendToAddress);
        if (accountUri != null) {
            mailIntent.putExtra("account_id", accountUri.getLastPathSegment());
        }
        Utils.safeStartActivity(context, mailIntent);
    }

    /**
     * Builds a SHOW_OR_CREATE_CONTACT intent for the mailto address, with the formatted name and
     * address as the creation description. FORCE_CREATE asks the contacts app to go straight to
     * creating when no matching contact is found, instead of asking the user first.
     */
    private static Intent getActionShowOrCreateContactIntent(String accountAddress, String accountDisplayName) {
        Address address = new Address(accountDisplayName, accountAddress);
        Uri sendToAddress = Uri.fromParts("mailto", accountAddress, null);
        Intent actionShowOrCreateContactIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                sendToAddress);
        actionShowOrCreateContactIntent.putExtra(ContactsContract.Intents.EXTRA_CREATE_DESCRIPTION, address.toString());
        actionShowOrCreateContactIntent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        return actionShowOrCreateContactIntent;
    }

    /**
     * Fallback for getAddContactIntent: a plain ACTION_INSERT on the contacts table with the name
     * and email prefilled.
     */
    private static Intent getActionInsertContactIntent(String accountAddress, String accountDisplayName) {
        Intent actionInsertContactIntent = new Intent(Intent.ACTION_INSERT);
        actionInsertContactIntent.setData(ContactsContract.Contacts.CONTENT_URI);
        actionInsertContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, accountDisplayName);
        actionInsertContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, accountAddress);
        return actionInsertContactIntent;
    }

    /**
     * Prefers SHOW_OR_CREATE_CONTACT and falls back to ACTION_INSERT only when
     * Utils.isIntentAvailable finds no handler, so the result is never null.
     */
    private static Intent getAddContactIntent(Context context, String accountAddress, String accountDisplayName) {
        Intent intentAssociateg = getActionShowOrCreateContactIntent(accountAddress, accountDisplayName);

        if (Utils.isIntentAvailable(context, intentAssociateg)) {
            return intentAssociateg;
        } else {
            return getActionInsertContactIntent(accountAddress, accountDisplayName);
        }
    }

    /**
     * The guard keeps a null or empty address away from both intent builders; a null display name
     * is passed through.
     */
    public static void dialogToAddContact(Context context, String accountAddress, String accountDisplayName) {
        if (context == null || TextUtils.isEmpty(accountAddress)) {
            LogUtils.w(TAG, "dialogToAddContact->error params");
            return;
        }

        Intent addContactIntent = getAddContactIntent(context, accountAddress, accountDisplayName);
        addContactIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Utils.safeStartActivity(context, addContactIntent);
    }

    /**
     * Fallback used by getCheckContactIntent. It finds the contact by email on a pool thread and,
     * if one is found, opens its detail view on the main thread. Nothing happens when no contact
     * matches or the query returns null.
     */
    private static void startContactDetailActivityForEmail(final Context context, String accountAddress) {
        if (context == null || TextUtils.isEmpty(accountAddress)) {
            return;
        }
        // Looks up the contact for the address off the main thread, then opens its detail page
        AsyncTask<String, Void, Intent> task = new AsyncTask<String, Void, Intent>() {
            @Override
            protected Intent doInBackground(String... args) {
                String emailAddress = args[0];
                final Uri contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                        Uri.encode(emailAddress));
                // The column order fixes the indexes below: 0 is contact_id and 1 is lookup.
                final String[] projection = new String[] { "contact_id", "lookup" };
                Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
                if (cursor == null) {
                    return null;
                }
                final int CONTACT_ID_INDEX = 0;
                final int LOOKUP_KEY_INDEX = 1;

                Intent intent = null;
                try {
                    while (cursor.moveToNext()) {
                        final long id = cursor.getLong(CONTACT_ID_INDEX);
                        // Rows with id -1 are skipped. The first other row wins and ends the loop,
                        // so with several matching contacts only the first is opened.
                        if (id != -1) {
                            final String lookupKey = cursor.getString(LOOKUP_KEY_INDEX);
                            final Uri lookupUri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
                            intent = new Intent(Intent.ACTION_VIEW, lookupUri);
                            break;
                        }
                    }
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                return intent;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);
                // An activity starts only when the lookup built an intent.
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    Utils.safeStartActivity(context, intent);
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this lookup run alongside other AsyncTasks instead of queuing
        // behind them on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountAddress);
    }

    /**
     * Returns the SHOW_OR_CREATE_CONTACT intent when a handler exists. Otherwise it starts the
     * background lookup itself and returns null, so a null result means the work is already under
     * way, not that it failed.
     */
    private static Intent getCheckContactIntent(Context context, String accountAddress, String accountDisplayName) {
        Intent intentAssociated = getActionShowOrCreateContactIntent(accountAddress, accountDisplayName);

        if (Utils.isIntentAvailable(context, intentAssociated)) {
            return intentAssociated;
        } else {
            startContactDetailActivityForEmail(context, accountAddress);
            return null;
        }
    }

    /**
     * An intent is started here only on the synchronous path. When getCheckContactIntent returns
     * null, its async lookup opens the contact on its own.
     */
    public static void dialogToCheckContact(Context context, String accountAddress, String accountDisplayName) {
        if (context == null || TextUtils.isEmpty(accountAddress)) {
            LogUtils.w(TAG, "dialogToCheckContact->error params");
            return;
        }

        Intent checkContactIntent = getCheckContactIntent(context, accountAddress, accountDisplayName);

        if (checkContactIntent != null) {
            checkContactIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            Utils.safeStartActivity(context, checkContactIntent);
        }
    }

    /**
     * Uses ACTION_INSERT_OR_EDIT with the email prefilled, so the contacts app lets the user add
     * the address to a new or existing contact. handle_create_new_contact is sent as false for the
     * receiving app to read.
     */
    public static void dialogToSaveContact(Context context, String accountAddress) {
        if (context == null || TextUtils.isEmpty(accountAddress)) {
            LogUtils.w(TAG, "dialogToSaveContact->error params");
            return;
        }

        Intent actionInsertOrEditIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT,
                ContactsContract.Contacts.CONTENT_URI);
        actionInsertOrEditIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        actionInsertOrEditIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, accountAddress);
        actionInsertOrEditIntent.putExtra("handle_create_new_contact", false);
        Utils.safeStartActivity(context, actionInsertOrEditIntent);
    }

    public static void createContactDialog(Context context, ViewGroup root, String accountAddress,
            String accountDisplayName, Uri accountUri, boolean needsVipOptions) {
        createContactDialog(context, root, accountAddress, accountDisplayName, accountUri, needsVipOptions, -1);
    }

    /**
     * Needs a context, a root and a non-empty address. A createType of -1, which the shorter
     * overload passes, means no report is sent on click; any other value is reported together with
     * the chosen action id.
     */
    public static void createContactDialog(Context context, ViewGroup root, String accountAddress,
            String accountDisplayName, Uri accountUri, boolean needsVipOptions, int createType) {
        if (context == null || root == null || TextUtils.isEmpty(accountAddress)) {
            LogUtils.w(TAG, "createContactDialog same parameters are null");
            return;
        }
        // A new dialog is built only when none exists yet or the last one is not showing; a second
        // tap while one is visible is only logged.
        if ((mAlertDialog != null && !mAlertDialog.isShowing()) || mAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater mInflater = LayoutInflater.from(context);
            // root supplies only the layout params. attachToRoot false keeps the view out of root,
            // because the dialog takes it as its custom title.
            ViewGroup dialogueWindow = (ViewGroup) mInflater.inflate(R.layout.dialogue_window, root, false);
            TextView tv = (TextView) dialogueWindow.findViewById(R.id.dialogue_name);
            setDisplayString(tv, accountAddress, accountDisplayName);
            builder.setCustomTitle(dialogueWindow);
            // The result decides the middle options: a non-null contact URI offers the view
            // action, and null offers the add and save actions.
            Uri contactUri = HwUtils.queryContactAddress(context, accountAddress.trim());
            ContactDialogOptions optionsHelper = new ContactDialogOptions(context, accountAddress, accountDisplayName,
                    accountUri, contactUri, needsVipOptions, createType);
            // The same object supplies the labels and receives the clicks, so each label position
            // stays paired with its action id.
            builder.setItems(optionsHelper.getOptionsAsArray(), optionsHelper);
            mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            LogUtils.i(TAG, "createContactDialog mAlertDialog is showing");
        }
    }

    /**
     * Instance getter for the static field. It returns the dialog from the last
     * createContactDialog call, showing or not, or null.
     */
    public AlertDialog getAlertDialog() {
        return mAlertDialog;
    }

    /**
     * First sets the formatted Address text. If that wraps past one line, it switches to the
     * address alone (when there is no display name, or the name equals the address), or else to
     * the name and address on separate lines.
     */
    private static void setDisplayString(final TextView dialogueTv, final String accountAddress,
            final String accountDisplayName) {
        Address address = new Address(accountDisplayName, accountAddress);
        dialogueTv.setText(address.toString());
        if (dialogueTv.getLineCount() > 1) {
            if (accountDisplayName == null || accountDisplayName.equals(accountAddress)) {
                dialogueTv.setText(accountAddress);
            } else {
                dialogueTv.setText(accountDisplayName + "\r\n<" + accountAddress + ">");
            }
        }
    }

    /**
     * Builds the dialog labels and, in parallel, an action id for each label. It then acts as the
     * click listener that maps a clicked position back to its action id.
     */
    private static class ContactDialogOptions implements DialogInterface.OnClickListener {

        private ArrayList<String> mOptions = new ArrayList<String>();
        // Action id for each entry of mOptions, at the same position
        private ArrayList<Integer> mCilcks = new ArrayList<Integer>();

        private Context mContext;
        private String mAccountAddress;
        private String mAccountDisplayName;
        private Uri mAccountUri;
        private Uri mContactUri;
        private boolean mNeedsVipOptions;
        private int mCreateType;

        public ContactDialogOptions(Context context, String accountAddress, String accountDisplayName, Uri accountUri,
                Uri contactUri, boolean needsVipOptions, int createType) {
            mContext = context;
            mAccountAddress = accountAddress;
            mAccountDisplayName = accountDisplayName;
            mAccountUri = accountUri;
            mContactUri = contactUri;
            mNeedsVipOptions = needsVipOptions;
            mCreateType = createType;
            initOptionsAndClicks();
        }

        /**
         * The order fixes the list. Compose (id 0) always comes first. Next comes view (2) when a
         * contact exists, or else add (1) and save (3). Then come the optional VIP and social
         * entries. Example: no contact, VIP options wanted, not a VIP, and the social check false
         * gives ids [0, 1, 3, 4].
         */
        private void initOptionsAndClicks() {
            mOptions.add(mContext.getString(R.string.common_helper_0079));
            mCilcks.add(0);
            if (mContactUri != null) {
                mOptions.add(mContext.getString(R.string.common_helper_007c));
                mCilcks.add(2);
            } else {
                mOptions.add(mContext.getString(R.string.common_helper_007a));
                mOptions.add(mContext.getString(R.string.common_helper_007b));
                mCilcks.add(1);
                mCilcks.add(3);
            }

            addVipOptionsIfNeeded();
            addLinkedInOptionsIfNeeded();
        }

        /**
         * VIP status is looked up even when mNeedsVipOptions is false. When options are wanted, a
         * current VIP gets id 5 and anyone else gets id 4, so at most one of the two appears.
         */
        private void addVipOptionsIfNeeded() {
            boolean isVipContact = UiVipMember.isVipContact(mContext, mAccountAddress);

            if (mNeedsVipOptions) {
                if (isVipContact) {
                    mOptions.add(mContext.getString(R.string.common_helper_021f));
                    mCilcks.add(5);
                } else {
                    mOptions.add(mContext.getString(R.string.common_helper_021e));
                    mCilcks.add(4);
                }
            }
        }

        /**
         * Adds id 6 only when CheckContactsLoginLinkedInTask.isConstactsLoginLinkedIn returns
         * true.
         */
        private void addLinkedInOptionsIfNeeded() {
            if (CheckContactsLoginLinkedInTask.isConstactsLoginLinkedIn()) {
                mOptions.add(mContext.getString(R.string.common_helper_02b1));
                mCilcks.add(6);
            }
        }

        public String[] getOptionsAsArray() {
            return mOptions.toArray(new String[mOptions.size()]);
        }

        /**
         * which is the clicked row, and mCilcks.get(which) turns it into an action id; this works
         * only because both lists were filled in the same order. Ids 4 and 5 run
         * UiVipMemberAsyncTask with 1 and 2 on the serial executor, so those tasks run one at a
         * time in the order submitted.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final int optionsId = mCilcks.get(which);
            if (optionsId == 0) {
                dialogToComposeMessage(mContext, mAccountAddress, mAccountUri);
            } else if (1 == optionsId) {
                dialogToAddContact(mContext, mAccountAddress, mAccountDisplayName);
            } else if (2 == optionsId) {
                dialogToCheckContact(mContext, mAccountAddress, mAccountDisplayName);
            } else if (3 == optionsId) {
                dialogToSaveContact(mContext, mAccountAddress);
            } else if (4 == optionsId) {
                UiVipMemberAsyncTask addTask = new UiVipMemberAsyncTask(mContext, null, 1, mAccountAddress,
                        mAccountDisplayName);
                addTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else if (5 == optionsId) {
                UiVipMemberAsyncTask addTask = new UiVipMemberAsyncTask(mContext, null, 2, mAccountAddress,
                        mAccountDisplayName);
                addTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else if (6 == optionsId) {
                dialogToViewLinkedInProfile(mContext, mAccountAddress, mAccountDisplayName);
            } else {
                LogUtils.e(TAG, "ContactDialogOptions->onClick do nothing");
            }

            // The report is skipped for a create type of -1; otherwise it records the create type
            // with the chosen action id.
            if (mCreateType != -1) {
                EmailBigDataReport.reportData(1032, "{CREATE_TYPE:%d,OPTION:%d}", mCreateType, optionsId);
            }

        }

    }

    /**
     * Only the first participant decides. A null or empty participant list, a null first entry or
     * an empty email gives false.
     */
    public static boolean isVip(ConversationInfo conversationInfo) {
        if (null == conversationInfo) {
            LogUtils.e(TAG, "isVip->conversationInfo is null.");
            return false;
        }
        if (null == conversationInfo.participantInfos || conversationInfo.participantInfos.size() == 0) {
            return false;
        }
        ParticipantInfo messageInfo = conversationInfo.participantInfos.get(0);
        if (null == messageInfo) {
            return false;
        }
        return isVip(messageInfo.email);
    }

    /**
     * Only a return value of exactly 1 from VipMemberCache.isContained counts as VIP; any other
     * value gives false.
     */
    public static boolean isVip(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return (1 == VipMemberCache.isContained(email));
    }

    public static boolean isVip(ConversationInfo conversationInfo, HashSet<String> vipSet) {
        boolean result;
        if (null == conversationInfo) {
            LogUtils.e(TAG, "isVip->conversationInfo(info, set) is null.");
            return false;
        } else if (null == vipSet) {
            LogUtils.e(TAG, "isVip->vipSet is null.");
            return false;
        }
        if (null == conversationInfo.participantInfos || conversationInfo.participantInfos.size() == 0) {
            return false;
        }

        ParticipantInfo messageInfo = conversationInfo.participantInfos.get(0);
        if (null == messageInfo) {
            return false;
        }
        String senderEmail = messageInfo.email;
        if (null == senderEmail) {
            LogUtils.e(TAG, "isVip->senderEmail is null.");
            return false;
        }

        if (vipSet.contains(senderEmail.toLowerCase(Locale.US))) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Loads the VIP addresses from the database through VipMemberCache; this is the kind of set
     * that isVip(ConversationInfo, HashSet) checks.
     */
    public static HashSet<String> getVipAddreses(Context context) {
        return VipMemberCache.getVipAddressesFromDB(context);
    }

    /**
     * Reads a boolean resource, so the answer follows the resource qualifiers of the current
     * configuration rather than inspecting the locale directly. A null context gives false.
     */
    public static boolean isDeviceUsingRtlLanguage(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "isDeviceUsingRtlLanguage-> context is null, return false");
            return false;
        }
        return context.getResources().getBoolean(R.bool.common_helper_0014);
    }

    /**
     * Needs an Activity, because the result is requested with startActivityForResult and request
     * code 5. It reuses getCheckContactIntent. When no SHOW_OR_CREATE_CONTACT handler exists, that
     * call has already started the plain detail lookup and this method does nothing more.
     * Otherwise the intent gets the extra_detail_social extra and starts only when there is
     * network access; without it, a short toast is shown instead.
     */
    private static void dialogToViewLinkedInProfile(Context context, String accountAddress, String accountDisplayName) {
        if (context == null || !(context instanceof Activity) || TextUtils.isEmpty(accountAddress)) {
            LogUtils.w(TAG, "dialogToViewLinkedInProfile->error params");
            return;
        }
        LogUtils.d(TAG, "dialogToViewLinkedInProfile-> startActivityForResult");
        Intent checkContactIntent = getCheckContactIntent(context, accountAddress, accountDisplayName);
        if (checkContactIntent != null) {
            checkContactIntent.putExtra("extra_detail_social", "linkedin");
            if (HwUtils.isNetworkInfoAccessable(context)) {
                Utils.safeStartActivityForResult((Activity) context, checkContactIntent, 5);
            } else {
                HwUtils.showToastShort(context, R.string.common_helper_010d);
            }
        }
    }

}
