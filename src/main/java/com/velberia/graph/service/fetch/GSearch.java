/*
 * Runs a Graph message search for an account and stores results not yet on the device into a
 * search mailbox, returning how many were added. search rejects bad input, marks the mailbox as
 * searching, and builds OData options from the header select fields plus parentFolderId, a page
 * size of 20, a count and a $search clause. It then walks every result page through
 * handlerMsgPage, which queues save operations for each new non-draft message. Those operations
 * are applied whenever 10 or more are queued and once more at the end. The mailbox status is reset
 * in a finally block.
 */
package com.velberia.graph.service.fetch;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;
import com.velberia.graph.service.helper.ServerMessageHanlderHelper;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.graph.odata.builder.CountOdata;
import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.graph.odata.builder.SearchOdata;
import com.velberia.mail.graph.graph.odata.builder.TopOdata;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.IMessageCollectionPage;
import com.microsoft.graph.requests.extensions.IMessageCollectionRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class GSearch {

    /**
     * Checked after each added message, and one message can add several operations, so a batch may
     * exceed 10: three messages of 4 ops each give 4, 8, then 12, which is applied.
     */
    private static final int MAX_OPS_PER_BATCH = 10;
    /**
     * A limit above 250 makes search return 0 without querying the server.
     */
    private static final int MAX_SEARCH_RESULTS = 250;

    public static int search(final Context context, final long accountId, SearchParams searchParams,
                             long mailboxId) {

       final Account account = Account.restoreAccountWithId(context, accountId);

        if (account == null)  {
            return 0;
        }

        // Any positive offset returns 0, so only a first-page request runs the search; a negative
        // offset is rejected further down.
        int offset = searchParams.mOffset;
        if (offset > 0) {
            return 0;
        }

        int limit = searchParams.mLimit;
        String filter = searchParams.mFilter;
        // The lowercased category name is matched against from, to and subject; any other name
        // searches all five fields.
        String searchType = searchParams.mCategory.name().toLowerCase(java.util.Locale.ROOT);
        long mailBoxId = searchParams.mMailboxId;
        // Results are saved into this mailbox, while the instance restored below only carries the
        // status updates.
        Mailbox searchMailbox = Mailbox.restoreMailboxWithId(context, mailboxId);

        if (limit < 0 || limit > MAX_SEARCH_RESULTS || offset < 0) {
             return 0;
        }

        // A null or empty filter returns 0 before the mailbox status is touched.
        if (TextUtils.isEmpty(filter)) {
            return 0;
        }

        int totalResults = 0;
        Mailbox mailbox =  Mailbox.restoreMailboxWithId(context, mailboxId);
        ContentValues cv = new ContentValues(2);
        // 2: search in progress
        cv.put("uiSyncStatus", 2);
        mailbox.update(context, cv);

        // parentFolderId is added to the header fields because handlerMsgPage maps each result to
        // a local mailbox with it.
        List<Option> fetchOptions = OdataBuilder.newIntance().with(ISyncMessage.getSelectOdataForMsgHeader().with("parentFolderId")).build();
        OdataBuilder filterBuilder = OdataBuilder.newIntance();
        filterBuilder.with(TopOdata.get(20)).with(CountOdata.get());
        SearchOdata builder = SearchOdata.get();
        switch (searchType) {
            case "from":
                builder.with(new SearchOdata.Builder("from", filter));
                break;
            case "to":
                builder.with(new SearchOdata.Builder("to", filter));
                break;
            case "subject":
                builder.with(new SearchOdata.Builder("subject", filter));
                break;
            default:
                // The default search ORs from, to, subject, attachment and body for the same
                // filter text.
                builder.or(new SearchOdata.Builder("from", filter)).or(new SearchOdata.Builder("to",filter)).or(new SearchOdata.Builder("subject", filter)).or(new SearchOdata.Builder("attachment", filter)).or(new SearchOdata.Builder("body", filter));
        }

        List<Option> searchOption = filterBuilder.with(builder.build()).build();
        List<Option> allOptions = new ArrayList<>();
        allOptions.addAll(fetchOptions);
        allOptions.addAll(searchOption);


        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();


        try {
            // Pages are fetched until the server gives no next-page builder, so every page of
            // results is read.
            IMessageCollectionPage serverPage = MessageApi.getMessage(account.getEmailAddress(), allOptions);
            totalResults += handlerMsgPage(context, account, serverPage, ops, searchMailbox);
            IMessageCollectionRequestBuilder nextPage = serverPage.getNextPage();
            while(nextPage != null){
                serverPage = MessageApi.getMessage(nextPage);
                totalResults += handlerMsgPage(context, account, serverPage, ops, searchMailbox);
                nextPage = serverPage.getNextPage();
            }
             // Forces out whatever is still queued, since the per-message check only applies once
             // 10 ops are reached.
             applyBatchIfNeeded(context, ops, MAX_OPS_PER_BATCH, true);

        } catch (Exception e) {
            // An exception ends the paging; batches already applied stay stored and the count so
            // far is still returned.
            Ms365LogUtils.e("search ex:", e);
        } finally {
            // Runs on success or failure, so the mailbox never stays marked as searching and
            // syncTime records the attempt.
            ContentValues values = new ContentValues();
            values.put("syncTime", System.currentTimeMillis());
            values.put("uiSyncStatus", 0);
            mailbox.update(context, values);
        }
        searchParams.hasQueryMessageCount = totalResults;
        return totalResults;

    }


    /**
     * Counts and queues only the messages on this page that are not stored locally and are not
     * drafts, flushing the batch as it grows.
     */
    private static int handlerMsgPage(final Context context, final Account account, IMessageCollectionPage serverPage, ArrayList<ContentProviderOperation> ops, Mailbox mailbox) throws RemoteException, OperationApplicationException {
        int totalResults =0;
        List<Message> messageLists = serverPage.getCurrentPage();
        for (Message message : messageLists) {
            String serverMsgID = message.id;
            // Looks up the local mailbox from the server folder id before checking whether the
            // message already exists there.
            Long localMailboxId = GraphUtils.getMailboxWithServerId(context, message.parentFolderId).mId;
            EmailContent.Message localMsg = GraphUtils.getMessage(context, serverMsgID, localMailboxId);
            boolean fetchTheAttachment = false;
            // A null isDraft from the server is treated as not a draft.
            boolean isDraft = message.isDraft!= null?message.isDraft:false;
            // only add results that are not stored locally yet and are not drafts
            if (localMsg == null && !isDraft) {
                // fetchTheAttachment is always false in this method.
                ServerMessageHanlderHelper.addMail(context, account, mailbox, message, serverMsgID).addSaveOps(ops, fetchTheAttachment);
                applyBatchIfNeeded(context, ops, MAX_OPS_PER_BATCH, false);
                totalResults++;
            }
        }
        return totalResults;
    }

    private static void applyBatchIfNeeded(Context context, ArrayList<ContentProviderOperation> ops,
                                           int maxSize, boolean force) throws RemoteException, OperationApplicationException {
        // Applies when forced, even with an empty list, or when the queue has reached maxSize.
        if (force || ops.size() >= maxSize) {
            context.getContentResolver().applyBatch(EmailContent.AUTHORITY, ops);
            // Cleared after applying so the same operations are not applied twice.
            ops.clear();
        }
    }


}
