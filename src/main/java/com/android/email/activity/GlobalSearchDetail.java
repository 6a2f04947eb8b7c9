/*
 * Handles a click on a global search result and then closes itself. It accepts only the
 * GLOBAL_SEARCH_CLICKED action and reads message, mailbox and account ids from the query of the
 * intent's data URI. It loads the account and the conversation from the email content provider,
 * then opens the conversation view. If the conversation is missing but the account exists, it
 * opens compose instead. Each branch in onCreate ends by calling finish, so this activity never
 * stays on screen.
 */
package com.android.email.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.compose.ComposeActivity;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.UIProvider;
import com.android.mail.ui.BaseActionbarActivity;
import com.android.email.utils.Utils;
import com.huawei.email.utils.SearchUtil;
import com.huawei.emailcommon.utility.HwUtils;

public class GlobalSearchDetail extends BaseActionbarActivity {
    private static final String LOG_TAG = "GlobalSearchDetail";

    /**
     * -1 marks an id that has not been parsed; parseConversationFromIntent overwrites all three
     * before they are used.
     */
    private long mAccountId = -1;
    private long mMailboxId = -1;
    private long mMessageId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate->start;-globalsearch-");
        Intent intent = getIntent();
        try {
            // Calling equals on the constant also covers an intent whose action is null, which is
            // rejected like any other action.
            if (!"com.android.email.GLOBAL_SEARCH_CLICKED".equals(intent.getAction())) {
                LogUtils.w(LOG_TAG, "onCreate->illegal action:" + intent.getAction()
                        + ";-globalsearch-");
                finish();
                return;
            }
            if (!parseConversationFromIntent(intent)) {
                LogUtils.w(LOG_TAG, "onCreate->parse conversation failed.;-globalsearch-");
                finish();
                return;
            }
            // Folder URI built from the mailbox id; for example, mailbox 7 gives .../uifolder/7.
            Uri uri = Uri.parse("content://com.android.email.provider/uifolder/" + mMailboxId);
            Account acct = getAccount(mAccountId);
            Conversation conversation = getConversation(mMessageId, mMailboxId);
            // Both lookups return null on failure, so the branches below cover every combination.
            // If both are found, the conversation opens; if only the account is found, compose
            // opens; if the account is missing, nothing opens.
            if (conversation != null && acct != null) {
                Intent conversationIntent = Utils.createViewConversationIntent(this, conversation,
                        uri, acct);
                conversationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(conversationIntent);
                // The flag is set after the conversation view has been started.
                Utils.setIsEnterFromGlobalSearch(true);
                LogUtils.d(LOG_TAG, "onCreate->start jump to mailactivity.;-globalsearch-");
            } else if (conversation == null && acct != null) {
                // A combined account is passed to compose as null, not as itself.
                ComposeActivity.compose(this, acct.isCombinedAccount() ? null : acct, true, null);
                LogUtils.d(LOG_TAG, "onCreate->start jump to MessageCompose.;-globalsearch-");
            } else {
                LogUtils.w(LOG_TAG, "onCreate->account is null.;-globalsearch-");
            }
            finish();
        } catch (BadParcelableException e) {
            LogUtils.e(LOG_TAG, "onCreate, BadParcelableException " + e.toString());
            finish();
        }
    }

    /**
     * Succeeds only if message_id, mailbox_id and account_id are all present and parse to
     * something other than the -1 fallback. For example, "?message_id=5&mailbox_id=3" without
     * account_id leaves the account at -1 and returns false.
     */
    private boolean parseConversationFromIntent(Intent intent) {
        boolean isSuccess = false;
        if (intent.getData() == null) {
            LogUtils.w(LOG_TAG,
                    "parseConversationFromIntent->intent.getData() is null.;-globalsearch-");
            return isSuccess;
        }
        Uri uri = intent.getData();
        String messageId = uri.getQueryParameter("message_id");
        String mailboxId = uri.getQueryParameter("mailbox_id");
        String accountId = uri.getQueryParameter("account_id");
        mMessageId = HwUtils.parseLong(messageId, -1);
        mMailboxId = HwUtils.parseLong(mailboxId, -1);
        mAccountId = HwUtils.parseLong(accountId, -1);
        if (mMessageId != -1 && mMailboxId != -1 && mAccountId != -1) {
            LogUtils.d(LOG_TAG, "parseConversationFromIntent->:success;-globalsearch-");
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Queries a single account row by id and builds an Account from the first row. An empty
     * cursor, or any exception during the query or construction, is logged and yields null. The
     * cursor is closed in every case.
     */
    private Account getAccount(final long accountId) {
        Account acct = null;
        Cursor c = null;
        try {
            Uri uri = Uri.parse("content://com.android.email.provider/uiaccount/" + accountId);
            c = getContentResolver().query(uri,
                    UIProvider.ACCOUNTS_PROJECTION,
                    null, null, null);
            if (c.moveToFirst()) {
                acct = new Account(c);
            }
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "getAccount->ex:", ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return acct;
    }

    /**
     * Works like getAccount: it builds a Conversation from the first row of the global-search
     * detail URI for the message and mailbox. It returns null when there are no rows or when
     * anything throws.
     */
    private Conversation getConversation(final long messageId, final long mailboxId) {
        Conversation conversation = null;
        Cursor c = null;
        try {
            Uri uri = SearchUtil.constructGlobalSearchDetailUri(messageId, mailboxId);
            c = getContentResolver().query(uri,
                    UIProvider.CONVERSATION_PROJECTION,
                    null, null, null);
            if (c.moveToFirst()) {
                conversation = new Conversation(c);
            }
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "getConversation->ex:", ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return conversation;
    }
}
