/*
 * Adds S/MIME steps to fetching a message through item operations, and each step does nothing
 * unless SmimeUtilities reported S/MIME enabled when the object was created. storeCachedMessage
 * gives the fetched message the id parsed from the operation id, then caches it through
 * SmimeCacheTools if it is saved and secured. updateInLineAttachments compares the message's
 * server attachments with the rows stored locally and queues contentId updates into the caller's
 * ops list. When it queues any, it also puts size and inline flags on the caller's message
 * builder; updateSecurity adds the security value to that same builder. Nothing is applied here:
 * the caller executes the ops and the builder.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.security.SmimeCacheTools;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.exchange.Eas;

import java.util.ArrayList;

public class HwItemOperationsFetchParserExImpl extends HwItemOperationsFetchParserEx {
    /**
     * Read once per instance, so a change to the S/MIME setting after construction is not seen by
     * this object.
     */
    private boolean mIsSmimeEnabled = SmimeUtilities.isSmimeEnabled();

    @Override
    public void storeCachedMessage(EmailContent.Message msg, Context context, String opId) {
        if (mIsSmimeEnabled && opId != null) {
            try {
                // The operation id is used as the message row id; a non-numeric id throws, is only
                // logged, and leaves the message uncached with its id unchanged.
                msg.mId = Long.parseLong(opId);
                if (msg.isSaved() && msg.isSecured()) {
                    SmimeCacheTools.storeCachedMessageToContentProvider(
                            context.getContentResolver(), msg);
                }
            } catch (NumberFormatException e) {
                LogUtils.e("ItemFetchParserEx", "parse message id failed, msg:" + e);
            }
        }
    }

    @Override
    public void updateInLineAttachments(Context context, Account account, EmailContent.Message msg,
            ArrayList<ContentProviderOperation> ops, ContentProviderOperation.Builder builder) {
        // The inline pass runs only for accounts whose address passes Eas.isSmimeTrunction.
        if (mIsSmimeEnabled && Eas.isSmimeTrunction(account.getEmailAddress())) {
            // The size and inline-flag values go onto the message builder only when at least one
            // attachment row was queued for update.
            if (updateInLineAttachments(context, msg, ops)) {
                builder.withValue("attachmentSize", msg.mAttachmentSize)
                        .withValue("flagAllAttachmentInline",
                                msg.mAllAttachmentInline);
            }
        }
    }

    @Override
    public void updateSecurity(EmailContent.Message msg, ContentProviderOperation.Builder builder) {
        if (mIsSmimeEnabled) {
            builder.withValue("security", msg.mSecurity);
        }
    }

    /**
     * Returns true when at least one contentId update was added to ops; returns false when either
     * list is null, nothing is stored locally, the counts differ, or no pair qualifies.
     */
    private boolean updateInLineAttachments(Context context, EmailContent.Message msg,
            ArrayList<ContentProviderOperation> ops) {
        EmailContent.Attachment[] localAttachments =
                EmailContent.Attachment.restoreAttachmentsWithMessageId(context, msg.mId);
        ArrayList<EmailContent.Attachment> serverAttachments = msg.mAttachments;
        if (localAttachments == null || serverAttachments == null || localAttachments.length == 0) {
            LogUtils.d("ItemFetchParserEx", "attachments are empty");
            return false;
        }

        // Attachments are paired by position, so the pass needs both lists to have the same
        // length; for example, 2 local against 3 server attachments skips the whole pass.
        if (localAttachments.length != serverAttachments.size()) {
            LogUtils.w("ItemFetchParserEx", "attachments are not match");
            return false;
        }

        boolean update = false;
        for (int i = 0; i < localAttachments.length; i++) {
            EmailContent.Attachment serverAtt = serverAttachments.get(i);
            EmailContent.Attachment localAtt = localAttachments[i];
            // A pair qualifies when the file names match (TextUtils.equals treats two nulls as
            // equal), the local row has no content id and the server one has one; for example,
            // local image.png with an empty id and server image.png with id "a1" queues an update
            // of that local row's contentId to "a1".
            if (TextUtils.equals(serverAtt.mFileName, localAtt.mFileName)
                    && TextUtils.isEmpty(localAtt.mContentId)
                    && !TextUtils.isEmpty(serverAtt.mContentId)) {
                // update inline attachment content id
                ops.add(ContentProviderOperation.newUpdate(EmailContent.Attachment.CONTENT_URI
                        .buildUpon().appendPath(Long.toString(localAtt.mId)).build())
                        .withValue("contentId", serverAtt.mContentId).build());

                update = true;
                LogUtils.i("ItemFetchParserEx", "update attachment %d contentId", localAtt.mId);
            }
        }
        return update;
    }

}
