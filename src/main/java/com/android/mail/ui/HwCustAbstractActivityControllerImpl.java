/*
 * Handles the edit-draft menu item for a conversation. When no outbox send is in progress, a
 * provider update moves the conversation's message into the account's drafts mailbox, and then the
 * composer opens on that message. The Message object is read before the update is applied.
 */
package com.android.mail.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.email.compose.ComposeActivity;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Message;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.utils.CommonHelper;

public class HwCustAbstractActivityControllerImpl extends HwCustAbstractActivityController {
    private static final String TAG = "HwCustAbstractActivityControllerImpl";

    @Override
    public void handleCustomizedMenuItems(Context context, Conversation conversation, Account selectedAccount, int resId) {
        // Any other resId, or an outbox send in progress, only logs the line below.
        if (!HwUtils.isOutboxAndSending() && resId == R.id.edit_draft) {
            handleMoveToDraft(context, conversation, selectedAccount);
            return;
        }
        LogUtils.i(TAG, "handleCustomizedMenuItems->Click is not allowed while sending pending message");
    }

    private void handleMoveToDraft(Context context, Conversation conversation, Account selectedAccount) {
        // The account id is parsed from the last path segment of the account URI, so a URI whose
        // last segment is not all digits stops here.
        if (context == null || conversation == null || selectedAccount == null
                || selectedAccount.uri == null || !TextUtils.isDigitsOnly(selectedAccount.uri.getLastPathSegment())) {
            return;
        }

        long accountId = Long.parseLong(selectedAccount.uri.getLastPathSegment());
        long draftFolderId = Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_DRAFTS);
        Message msg = CommonHelper.getMessageByConversation(context, conversation);
        // The conversation id is used directly as the message row id in the update URI.
        long curMessageId = conversation.id;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put("mailboxKey", draftFolderId);
            // Along with pointing mailboxKey at the drafts mailbox, the update resets syncServerId
            // to 0.
            cv.put("syncServerId", 0);
            Uri uri = ContentUris.withAppendedId(EmailContent.Message.MESSAGE_CONTENT_URI, curMessageId);
            contentResolver.update(uri, cv, null, null);
        } catch (Exception e) {
          LogUtils.e(TAG, "Error requireMoveMessageToDraft");
        }

        if (msg != null) {
            LogUtils.i(TAG, "handleDraftMsg->start jump to message compose");
            ComposeActivity.editDraft(context, selectedAccount, msg);
        }
    }
}
