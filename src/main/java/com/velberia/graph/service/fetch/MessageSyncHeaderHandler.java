/*
 * Syncs the message headers of one mailbox from Microsoft Graph. fetch builds header query
 * options, sorted newest received first and capped at 500 per request. getMessageType then picks
 * the request: the stored next link if present, else the stored delta token, else a fresh delta
 * query. The response page goes to a helper, and a non-null key it returns is written to the
 * mailbox's syncKey both in memory and in the provider. Errors are counted in the SyncResult and
 * returned as a failure SyncResultBean.
 */
package com.velberia.graph.service.fetch;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.provider.SyncResultBean;
import com.velberia.graph.service.bean.FirstFetchMessageResponseInfo;
import com.velberia.graph.service.helper.ServerMessageHanlderHelper;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.graph.odata.builder.OrderByOdata;
import com.velberia.mail.graph.graph.odata.builder.TopOdata;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.IMessageDeltaCollectionPage;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * 第一次全文同步&资料夹内定时同步消息
 */
public class MessageSyncHeaderHandler extends ISyncMessage {

    protected final Mailbox mailbox;
    private final Bundle syncExtras;
    /**
     * Protected and not final, so subclasses can read or change it after construction.
     */
    protected boolean isHeaderOnly;
    private final boolean uiRefresh;
    private final boolean isLoadMore;
    protected final ContentResolver mContentResolver;

    /**
     * Reads the account's body-load preference and two sync extras once. syncExtras must be
     * non-null because getBoolean and getInt are called on it.
     */
    public MessageSyncHeaderHandler(Context context, Account account, Mailbox mailbox, Bundle syncExtras) {
        super(context, account, mailbox);
        this.mailbox = mailbox;
        this.account = account;
        this.syncExtras = syncExtras;
        mContentResolver = context.getContentResolver();
        AccountPreferences accountPreferences = AccountPreferences.get(context, account.mEmailAddress);
        // True only when getRealBodyLoadType(4) returns 1.
        isHeaderOnly = (1 == accountPreferences.getRealBodyLoadType(4));
        uiRefresh = syncExtras.getBoolean("expedited", false);
        // Any non-zero __deltaMessageCount__ marks a load-more request; a missing key reads as 0.
        isLoadMore = syncExtras.getInt("__deltaMessageCount__", 0) != 0;
    }

    /** Loads one message's body; the header handler loads none (the full handler does), so none is needed here. */
    public boolean fetchBody(String messageServerId, int loadType) {
        return true;
    }

    /**
     * Returns SyncResultBean(0) on success. On any exception it increments one counter in
     * syncResult.stats and returns a bean holding -1, 200000 and the exception text.
     */
    @Override
    public SyncResultBean fetch(SyncResult syncResult) {
        try {
            List<Option> options = getFetchOptionsForMsgHeader();
            // The ordering and top options are appended to the header options, so this one list is
            // sent with whichever request getMessageType chooses.
            options.addAll(OdataBuilder.newIntance()
                    .with(OrderByOdata.get().withPart(OrderByOdata.Builder.get().withValue("receivedDateTime").desc()))
                    .with(TopOdata.get(500)).build());
            FirstFetchMessageResponseInfo responseInfo = getMessageType(options);
            String nextEndSyncKey = ServerMessageHanlderHelper.handerFetchDeltaMsgInMailbox(account, context, mailbox, responseInfo);
            // A null key leaves mailbox.mSyncKey and the stored row unchanged.
            if (nextEndSyncKey != null) {
                ContentValues cv = new ContentValues();
                Ms365LogUtils.d("save delta token and clear nextLink");
                mailbox.mSyncKey = nextEndSyncKey;
                cv.put("syncKey", mailbox.mSyncKey);
                mContentResolver.update(Mailbox.CONTENT_URI, cv, "_id=?",
                        new String[]{String.valueOf(mailbox.mId)});
            }
            Ms365LogUtils.d("commit to save message complete");
        } catch (Exception e) {
            // Branches are tested in order. Auth failures count as auth exceptions; interrupted,
            // I/O, SSL and Graph client errors count as I/O; anything else counts as a parse
            // error.
            if (e instanceof MsalException) {
                syncResult.stats.numAuthExceptions += 1;
            } else if (e instanceof InterruptedException) {
                // Restores the interrupt status so code further up the thread can still see it.
                Thread.currentThread().interrupt();
                syncResult.stats.numIoExceptions += 1;
            } else if (e instanceof IOException) {
                syncResult.stats.numIoExceptions += 1;
            } else if (e instanceof SSLException) {
                syncResult.stats.numIoExceptions += 1;
            } else if (e instanceof ClientException) {
                syncResult.stats.numIoExceptions += 1;
            } else {
                syncResult.stats.numParseExceptions += 1;
            }
            Ms365LogUtils.e("fetch message with error:", e);
            return new SyncResultBean(-1, 200000, e.toString());
        }
        return new SyncResultBean(0);
    }

    /**
     * Deprecated selector: it uses the next link only when isLoadMore is set, then a usable delta
     * token, and otherwise a fresh delta query.
     */
    @Deprecated
    private FirstFetchMessageResponseInfo getMessageType2(List<Option> options) throws MsalException, InterruptedException {
        IMessageDeltaCollectionPage iMessageCollectionPage;
        int fetchType;
        final String synckey = mailbox.mSyncKey;
        final String nextLink = (mailbox).graphLoadMoreToken;
        if (isLoadMore && !TextUtils.isEmpty(nextLink)) {
            Ms365LogUtils.d("start fetch Message without nextLnik in mailbox:" + (mailbox).mId);
            iMessageCollectionPage = MessageApi.getMessagesInFoldeWithLink(nextLink, account.mEmailAddress, mailbox.mServerId, options);
            fetchType = 1;
        } else if (GraphUtils.isSynckeyAvailable(synckey)) {
            Ms365LogUtils.d("start fetch Message with delta token in mailbox:" + (mailbox).mId);
            iMessageCollectionPage = MessageApi.getMessagesInFoldeWithLink(synckey, account.mEmailAddress, mailbox.mServerId, options);
            fetchType = 3;
        } else {
            Ms365LogUtils.d("start fetch Message without delta token in mailbox:" + (mailbox).mId);
            iMessageCollectionPage = MessageApi.getMessagesInFolderDelta(account.mEmailAddress, mailbox.mServerId, options);
            fetchType = 2;
        }
        return new FirstFetchMessageResponseInfo(iMessageCollectionPage, fetchType, options);
    }

    /**
     * fetchType records the chosen path: 1 for the next link, 3 for the delta token, 2 for a fresh
     * delta query. A non-empty next link wins regardless of isLoadMore; for example, a usable
     * syncKey with an empty graphLoadMoreToken gives 3.
     */
    private FirstFetchMessageResponseInfo getMessageType(List<Option> options) throws MsalException, InterruptedException {
        IMessageDeltaCollectionPage iMessageCollectionPage;
        int fetchType;
        final String synckey = mailbox.mSyncKey;
        final String nextLink = (mailbox).graphLoadMoreToken;
        if (GraphUtils.isSynckeyAvailable(synckey) || !TextUtils.isEmpty(nextLink)) {
            if (!TextUtils.isEmpty(nextLink)) {
                Ms365LogUtils.d("start fetch Message with next link");
                iMessageCollectionPage = MessageApi.getMessagesInFoldeWithLink(nextLink, account.mEmailAddress, mailbox.mServerId, options);
                fetchType = 1;
            } else {
                Ms365LogUtils.d("start fetch Message with delta token");
                iMessageCollectionPage = MessageApi.getMessagesInFoldeWithLink(synckey, account.mEmailAddress, mailbox.mServerId, options);
                fetchType = 3;
            }
        } else {
            Ms365LogUtils.d("start fetch Message without delta token");
            iMessageCollectionPage = MessageApi.getMessagesInFolderDelta(account.mEmailAddress, mailbox.mServerId, options);
            fetchType = 2;
        }
        return new FirstFetchMessageResponseInfo(iMessageCollectionPage, fetchType, options);
    }
}
