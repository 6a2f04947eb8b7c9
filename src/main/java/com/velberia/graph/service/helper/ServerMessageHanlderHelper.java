/*
 * Applies Microsoft Graph message delta pages to one local mailbox. The static entry builds a
 * helper and walks the pages by their next links. Each message is sorted into add, update or
 * delete lists. After every page, parseIntoOps turns those lists into content provider operations,
 * adds a mailbox update holding the page's next link, applies them in one batch, and then removes
 * attachment files of deleted rows. The lists and ops are shared instance state and are emptied
 * per page, so pages must be handled one after another on the same instance.
 */
package com.velberia.graph.service.helper;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.provider.Utilities;
import com.android.emailcommon.mail.Address;
import com.velberia.emailcommon.mail.AdvertisementAddressInfor;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.velberia.graph.service.bean.FirstFetchMessageResponseInfo;
import com.velberia.graph.service.fetch.ISyncMessage;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.graph.odata.builder.HeaderOdata;
import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.graph.odata.builder.TopOdata;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.velberia.mail.photomanager.AdvertisementAddressLoader;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.utils.JobSchedulerUtils;
import android.util.Pair;
import com.microsoft.graph.models.extensions.EmailAddress;
import com.microsoft.graph.models.extensions.FollowupFlag;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.extensions.Recipient;
import com.microsoft.graph.models.generated.FollowupFlagStatus;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.IMessageDeltaCollectionPage;
import com.microsoft.graph.requests.extensions.IMessageDeltaCollectionRequestBuilder;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ServerMessageHanlderHelper {

    /**
     * Size of ops at which commit applies the pending operations even when force is false.
     */
    protected static final int MAX_OPS_PER_BATCH = 10;

    /**
     * Page cap for the deprecated paged fetch: the count starts at 1, so with a cap of 1 a
     * non-first fetch handles only the first page and hands back its next URL.
     */
    public static final int MESSAGE_PAGE_PEER_FETCH = 1;

    /**
     * Per-page work lists filled by handlerServerMessage and drained and cleared by parseIntoOps.
     */
    private final ArrayList<EmailContent.Message> addEmails = new ArrayList<>();
    private final ArrayList<Long> deletedEmails = new ArrayList<>();
    private final ArrayList<EmailContent.Message> updateEmails = new ArrayList<>();
    /**
     * Pending provider operations; commit clears them after applyBatch so the next page starts
     * empty.
     */
    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
    private final Context context;
    private final Mailbox mailbox;
    private final Account account;
    protected ContentResolver mContentResolver;


    /**
     * Caches the content resolver used for the duplicate lookup and the batch apply.
     */
    public ServerMessageHanlderHelper(Account account, Context context, Mailbox mailbox){
        this.context = context;
        this.mailbox = mailbox;
        this.account = account;
        mContentResolver = context.getContentResolver();
    }



    /**
     * Returns the delta link of the last page reached, or null when a first fetch finds an empty
     * first page.
     */
    public static String handerFetchDeltaMsgInMailbox(Account account, Context context, Mailbox mailbox,
                                                       FirstFetchMessageResponseInfo pack) throws MsalException, InterruptedException, RemoteException, OperationApplicationException {
            return new ServerMessageHanlderHelper(account,context,mailbox)
                    .realHanderFetchDeltaMsgInMailbox(pack);

    }



    /**
     * Each page is handled and committed before the next one is requested, so a failure partway
     * leaves the earlier pages already stored.
     */
    private String realHanderFetchDeltaMsgInMailbox(FirstFetchMessageResponseInfo pack) throws MsalException, InterruptedException, RemoteException, OperationApplicationException  {
        // A non-zero mSyncTime turns on default inbox notifications for the account before any
        // page is handled.
        if (mailbox.mSyncTime != 0) {
            AccountPreferences.get(context, account.getEmailAddress()).setDefaultInboxNotificationsEnabled(true);
        }
        IMessageDeltaCollectionPage messageDeltaCollectionPage = pack.getMsgPage();
        // Fetch type 3 is treated as the first fetch.
        boolean firstFetch = pack.getFetchType() == 3;
        boolean noNewMessageInMailbox =  handlerMsgPage(messageDeltaCollectionPage);
        // Only a first fetch stops early on an empty page; any other fetch type still follows next
        // links and returns the delta link.
        if(firstFetch && noNewMessageInMailbox){
            return null;
        }
        // The next link is read from the page already handled, and each loop turn reads the new
        // page's link before handling it, so the last page fetched is the one whose deltaLink is
        // returned.
        IMessageDeltaCollectionRequestBuilder nextPageRequest = messageDeltaCollectionPage.getNextPage();
        while (nextPageRequest != null) {
            Ms365LogUtils.d("fetch Message with next link");
            messageDeltaCollectionPage = MessageApi.getMessagesInFolderNextLink(nextPageRequest);
            nextPageRequest = messageDeltaCollectionPage.getNextPage();
            handlerMsgPage(messageDeltaCollectionPage);

        }
        return messageDeltaCollectionPage.deltaLink();
    }

    @Deprecated
    private Pair<String, String> realHanderFetchDeltaMsgInMailbox2(FirstFetchMessageResponseInfo pack) throws MsalException, InterruptedException, RemoteException, OperationApplicationException  {
        IMessageDeltaCollectionPage messageDeltaCollectionPage = pack.getMsgPage();
        boolean firstFetch = pack.getFetchType() == 3;
        boolean noNewMessageInMailbox =  handlerMsgPage(messageDeltaCollectionPage);
        if(noNewMessageInMailbox){
            return new Pair<>(null,null);
        }

        IMessageDeltaCollectionRequestBuilder nextPageRequest = messageDeltaCollectionPage.getNextPage();
        int fecthPageCount = 1;
        while (nextPageRequest != null && ( fecthPageCount < MESSAGE_PAGE_PEER_FETCH || firstFetch) ) {
            Ms365LogUtils.d("fetch Message with next link");
            messageDeltaCollectionPage = MessageApi.getMessagesInFolderNextLink(nextPageRequest);
            nextPageRequest = messageDeltaCollectionPage.getNextPage();
            handlerMsgPage(messageDeltaCollectionPage);
            fecthPageCount++;

        }
        String nextPageUrl = null;
                // Stays null when the loop consumed every page, so a caller only gets a resume URL
                // when pages remain.
                if (nextPageRequest != null) {
            nextPageUrl =  nextPageRequest.getRequestUrl();
        }
        // The delta link of the last handled page may be replaced by a freshly requested one.
        String delta = getRealDeltaToken(pack, messageDeltaCollectionPage.deltaLink());
        Pair<String, String> tokenPair = new Pair<>(delta, nextPageUrl);
        return tokenPair;

    }

    @Deprecated
    private String getRealDeltaToken(FirstFetchMessageResponseInfo pack, String deltaLink) throws MsalException, InterruptedException {

        IMessageDeltaCollectionPage messageDeltaCollectionPage;
        if(pack.getFetchType() == 2 && TextUtils.isEmpty(deltaLink)){
            List<Option> opts = OdataBuilder.newIntance().with(TopOdata.get(1))
                    .withHeader(HeaderOdata.getPreferData().withMaxPageSizeHeader(1))
                    .with(HeaderOdata.getDeltaTokenLastest())
                    .build();
            // The pack's own options are appended after the three built here.
            opts.addAll(pack.getOptions());
            messageDeltaCollectionPage = MessageApi.getMessagesInFolderDelta(account.mEmailAddress,
                    mailbox.mServerId,
                    opts);
            IMessageDeltaCollectionRequestBuilder nextPageRequest = messageDeltaCollectionPage.getNextPage();
            while (nextPageRequest != null) {
                messageDeltaCollectionPage =  MessageApi.getMessagesInFolderNextLink(nextPageRequest);
                nextPageRequest = messageDeltaCollectionPage.getNextPage();
            }
            String realDeltaToken = messageDeltaCollectionPage.deltaLink();
            if(!TextUtils.isEmpty(realDeltaToken)){
                deltaLink = realDeltaToken;
            }

        }
        return deltaLink;
    }



    /**
     * Returns true when the page held no messages; parseIntoOps still runs then, so the mailbox's
     * stored next link is written even for an empty page.
     */
    private boolean handlerMsgPage(IMessageDeltaCollectionPage messageDeltaCollectionPage) throws RemoteException, OperationApplicationException, MsalException, InterruptedException {
        List<Message> messageList = messageDeltaCollectionPage.getCurrentPage();
        for (Message over : messageList) {
            handlerServerMessage(over);
        }
        parseIntoOps(messageDeltaCollectionPage);
        return messageList.size() == 0;
    }

    //region 根据服务器返回的Message更新数据库内部状态
    public void handlerServerMessage(Message serverMessage) throws MsalException, InterruptedException {
        // A null isDraft counts as not a draft; drafts are never added, updated or deleted here.
        if (serverMessage.isDraft != null && serverMessage.isDraft) {
            return;
        }
        String serverId = serverMessage.id;
        // The local match is looked up by Graph id within this mailbox only, so the same id in
        // another mailbox is a separate row.
        EmailContent.Message localMessage = GraphUtils.getMessage(
                context, serverId, mailbox.mId);

        // A removal of a message with no local copy is ignored.
        if (GraphUtils.isRemoved(serverMessage)) {
            if (localMessage != null) {
                Ms365LogUtils.d("need to delete message:" + localMessage.mId);
                deletedEmails.add(localMessage.mId);
            }
        } else {
            if (localMessage == null) {
                // The full header is refetched for a new message only when both subject and
                // received time are missing; serverId was captured before, so the row keeps the
                // delta entry's id.
                if (isServerMessageNeedToUpdate(serverMessage)) {
                    Ms365LogUtils.d("ServerMessageHanlderUtils#handlerServerMessage isServerMessageNeedToUpdate!!" + serverMessage.id);
                    serverMessage = MessageApi.getMessageByID(account.mEmailAddress, serverMessage.id, ISyncMessage.getFetchOptionsForMsgHeader());
                }
                EmailContent.Message newMessage = addMail(context, account, mailbox, serverMessage, serverId);
                addEmails.add(newMessage);
            } else {
                updateMsg(mailbox, serverMessage, localMessage);
                // The same local object, with its mId, is queued so parseIntoOps can update the
                // row by id.
                updateEmails.add(localMessage);
            }
        }
    }

    //如果serverMessage 中的主题和时间信息为null, 则需要发送请求向graph 请求正常的消息内容
    private boolean isServerMessageNeedToUpdate(Message serverMessage){
        // A message that has a subject but no time, or a time but no subject, is used as
        // delivered.
        return serverMessage != null && TextUtils.isEmpty(serverMessage.subject) && serverMessage.receivedDateTime == null;
    }

    // since the message already exists,update but do NOT mark as unloaded in
    // order to retain the downloaded body text and the attachments.
    private void updateMsg(Mailbox mailbox, Message serverMessage, EmailContent.Message localMessage) {
        if (serverMessage.from != null) {
            List<Recipient> list = new ArrayList<>();
            list.add(serverMessage.from);
            Address[] addresss = getAddresssFromServer(list);
            // A sender without an emailAddress yields an empty array, so the sender fields keep
            // their stored values.
            if (addresss.length > 0) {
                localMessage.mFrom = Address.pack(addresss);
                localMessage.mDisplayName = addresss[0].toFriendly();
                localMessage.mFromAddress = addresss[0].getAddress();
                // Advertisement grouping is skipped in junk mailboxes. The cache is keyed by the
                // lower-cased address, and with no cache entry mMessageType is left as it was.
                if(mailbox!= null && mailbox.mType != Mailbox.TYPE_JUNK) {
                    if (AdvertisementAddressLoader.isAD(localMessage.mFromAddress)) {
                        AdvertisementAddressInfor advertisementInfo = AdvertisementAddressLoader.getADLoadCache().get(localMessage.mFromAddress.toLowerCase());
                        if (advertisementInfo != null) {
                            localMessage.mMessageType = advertisementInfo.mGroupId;
                        }
                    }
                }
            }
        }
        if (serverMessage.toRecipients != null)
            localMessage.mTo = Address.pack(getAddresssFromServer(serverMessage.toRecipients));
        if (serverMessage.ccRecipients != null)
            localMessage.mCc = Address.pack(getAddresssFromServer(serverMessage.ccRecipients));
        if (serverMessage.bccRecipients != null)
            localMessage.mBcc = Address.pack(getAddresssFromServer(serverMessage.bccRecipients));
        if (serverMessage.receivedDateTime != null)
            localMessage.mTimeStamp = serverMessage.receivedDateTime.getTimeInMillis();
        if (serverMessage.hasAttachments != null)
            localMessage.mFlagAttachment = serverMessage.hasAttachments;
        if (serverMessage.isRead != null) {
            // Read and seen are both taken from the single isRead value.
            localMessage.mFlagRead = localMessage.mFlagSeen = serverMessage.isRead;
        }
        if (serverMessage.flag != null
                && serverMessage.flag != null
                && serverMessage.flag.flagStatus != null) {
            // Any flag status other than FLAGGED clears the favorite mark.
            localMessage.mFlagFavorite = serverMessage.flag.flagStatus == FollowupFlagStatus.FLAGGED;
        }
    }

    /**
     * Builds an unsaved message for this mailbox; parseIntoOps writes it.
     */
    public static EmailContent.Message addMail(Context context, Account account, Mailbox mailbox, Message serverMessage, String serverId) {
        EmailContent.Message localMessage = new EmailContent.Message();
        localMessage.mAccountKey = mailbox.mAccountKey;
        localMessage.mMailboxKey = mailbox.mId;
        localMessage.mFlagLoaded = 5;
        localMessage.mServerId = serverId;
        List<Recipient> list = new ArrayList<>();
        // from may be null; getAddresssFromServer skips null entries, giving an empty array and
        // leaving the sender fields unset.
        list.add(serverMessage.from);
        Address[] addresss = getAddresssFromServer(list);
        if (addresss.length > 0) {
            localMessage.mFrom = Address.pack(addresss);
            localMessage.mDisplayName = addresss[0].toFriendly();
            localMessage.mFromAddress = addresss[0].getAddress();
            if(mailbox!= null && mailbox.mType != Mailbox.TYPE_JUNK) {
                if (AdvertisementAddressLoader.isAD(localMessage.mFromAddress)) {
                    AdvertisementAddressInfor infor = AdvertisementAddressLoader.getADLoadCache().get(localMessage.mFromAddress.toLowerCase());
                    if (infor != null) {
                        localMessage.mMessageType = infor.mGroupId;
                    }
                }
            }
        }

        // getAddresssFromServer returns null rather than an empty array when the server list is
        // null.
        localMessage.mTo = Address.pack(getAddresssFromServer(serverMessage.toRecipients));
        localMessage.mCc = Address.pack(getAddresssFromServer(serverMessage.ccRecipients));
        localMessage.mBcc = Address.pack(getAddresssFromServer(serverMessage.bccRecipients));
        localMessage.mReplyTo = Address.pack(getAddresssFromServer(serverMessage.replyTo));
        localMessage.mSubject = serverMessage.subject;
        Calendar receivedDateTime = serverMessage.receivedDateTime;
        // Falls back to the current time so the timestamp is always set, for example when the
        // header refetch still lacks a time.
        if(receivedDateTime == null){
            Ms365LogUtils.d("warn!!!-->serverMessage.receivedDateTime is null!");
            receivedDateTime = Calendar.getInstance();
        }
        localMessage.mTimeStamp = receivedDateTime.getTimeInMillis();
        localMessage.mSnippet = serverMessage.bodyPreview;
        // The packed sender and to/cc values are unpacked again for the blacklist check; a match
        // sets mFlagTop to -1.
        if (Utilities.isBlackMessage(context, account,
                Address.unpack(localMessage.mFrom),Address.unpack(localMessage.mTo), Address.unpack(localMessage.mCc))) {
            localMessage.mFlagTop = -1;
        }

        // A null Boolean from the server counts as false for attachments, seen and read.
        localMessage.mFlagAttachment = (serverMessage.hasAttachments != null && serverMessage.hasAttachments);
        localMessage.mFlagSeen = (serverMessage.isRead != null && serverMessage.isRead);
        localMessage.mFlagRead = (serverMessage.isRead != null && serverMessage.isRead);
        if (serverMessage.flag != null
                && serverMessage.flag != null
                && serverMessage.flag.flagStatus != null) {
            localMessage.mFlagFavorite = serverMessage.flag.flagStatus == FollowupFlagStatus.FLAGGED;
        }

        return localMessage;
    }

    /**
     * Returns null for a null list, while a list whose entries are all null or lack emailAddress
     * gives an empty array. A null address or name becomes an empty string, so each Address gets
     * non-null parts.
     */
    private static Address[] getAddresssFromServer(List<Recipient> list) {
        List addressList = new ArrayList<>();
        if (list == null) {
            return null;
        }
        for (Recipient recipient : list) {
            if (recipient == null || recipient.emailAddress == null) {
                continue;
            }
            EmailAddress emailAddress = recipient.emailAddress;
            String mail, name;
            mail = emailAddress.address == null ? "" : emailAddress.address;
            name = emailAddress.name == null ? "" : emailAddress.name;
            Address address = new Address(mail, name);
            addressList.add(address);
        }
        return (Address[]) addressList.toArray(new Address[addressList.size()]);
    }

    // endregion

    public void parseIntoOps(IMessageDeltaCollectionPage messages) throws RemoteException, OperationApplicationException {
        Ms365LogUtils.d("commit-->fetchEmails: " + addEmails.size()
                + ", updateEmails: " + updateEmails.size() + ",deleteMails:" + deletedEmails.size());

        for (EmailContent.Message addMail : addEmails) {
            // Any rows already stored under this server id in this mailbox are deleted first, so
            // handling the same message twice does not leave duplicate rows.
            Cursor cursor = getServerIdCursor(addMail.mServerId, EmailContent.ID_PROJECTION);
            try{
                if (cursor != null) {
                    while( cursor.moveToNext()) {
                        ops.add(ContentProviderOperation
                                .newDelete(
                                        ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI,
                                                cursor.getLong(0))).build());
                    }
                }
            }finally {
                // getServerIdCursor throws instead of returning null, so the cursor here is never
                // null.
                cursor.close();
            }

            // Attachment update and auto-download scheduling happen only for messages whose load
            // flag equals FLAG_LOADED_COMPLETE.
            if(addMail.mFlagLoaded == EmailContent.Message.FLAG_LOADED_COMPLETE){
                AttachmentUtils.updateAttachments(addMail, context);
            }

            addMail.addSaveOps(ops, false);

            if(addMail.mFlagLoaded == EmailContent.Message.FLAG_LOADED_COMPLETE && addMail.mAttachments != null && addMail.mAttachments.size() > 0){
                JobSchedulerUtils.scheduleAttachmentAutoDownloadService(context);
            }
        }
        addEmails.clear();

        for (EmailContent.Message updateMail : updateEmails) {// update mails
            // The update writes every column from toContentValues, not only the fields changed by
            // updateMsg.
            ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, updateMail.mId))
                    .withValues(updateMail.toContentValues()).build());
        }
        updateEmails.clear();

        // delete mails
        ArrayList<File> deletedFiles = new ArrayList<>();
        for (Long id : deletedEmails) {
            ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                    EmailContent.Message.CONTENT_URI, id)).build());
            // Attachment files are removed only after the batch that deletes the row is
            // applied. They are listed now, since deleting the row also deletes its attachment rows.
            for (EmailContent.Attachment att : EmailContent.Attachment.restoreAttachmentsWithMessageId(context, id)) {
                deletedFiles.add(AttachmentUtilities.getAttachmentFilename(context, account.mId, att.mId));
            }
        }
        deletedEmails.clear();

        IMessageDeltaCollectionRequestBuilder nextPageRequest = messages.getNextPage();
        String newUrl = "";
        // When there is no next page an empty string is stored, replacing any earlier token for
        // this mailbox.
        if (nextPageRequest != null && !TextUtils.isEmpty(nextPageRequest.getRequestUrl())) {
            newUrl = nextPageRequest.getRequestUrl();
        }
        ContentValues values = new ContentValues();
        values.put("graphLoadMoreToken", newUrl);
        ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailbox.mId)).withValues(values)
                .build());
        commit(true);
        // The return value of File.delete is not checked, so a file that cannot be removed is
        // skipped silently.
        for (File file : deletedFiles) {
            file.delete();
        }
    }

    private void commit(boolean force) throws RemoteException, OperationApplicationException {
        // If applyBatch throws, ops is not cleared and the exception reaches the caller.
        if (force || ops.size() >= MAX_OPS_PER_BATCH) {
            mContentResolver.applyBatch(EmailContent.AUTHORITY, ops);
            ops.clear();
        }
    }

    private Cursor getServerIdCursor(String serverId, String[] projection) {
        // Matches on syncServerId and mailboxKey together; the mailbox id is passed as a string
        // selection argument.
        Cursor c = mContentResolver.query(EmailContent.Message.CONTENT_URI, projection, "syncServerId=?"
                        + " and " + "mailboxKey=?",
                new String[] { serverId, String.valueOf(mailbox.mId) }, null);
        if (c == null)
            throw new ProviderUnavailableException();
        // Duplicates are only logged, and every matching row is returned so the caller deletes
        // them all.
        if (c.getCount() > 1) {
            Ms365LogUtils.d("Multiple messages with the same serverId/mailbox: " + serverId);
        }
        return c;
    }


}
