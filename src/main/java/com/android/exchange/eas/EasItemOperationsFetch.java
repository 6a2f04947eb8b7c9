/*
 * Builds an ItemOperations Fetch request for one message and passes the server's reply, with the
 * context, mailbox and account, to ItemOperationsFetchParser. The request names the message either
 * by its search long id, when one is set, or by the mailbox and message server ids. The options
 * section depends on the account's protocol version and on HwEasItemOperationsFetchEx.
 * itemInfoBuilder records the same choices as a one-line log summary. handleResponse turns the
 * HTTP status and any parse failure into an integer result, with 0 for success.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.Eas;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.ItemOperationsFetchParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class EasItemOperationsFetch extends EasOperation {
    private static final String LOG_TAG = "EasItemOperationsFetch";

    private final Mailbox mMailbox;
    private final EmailContent.Message mMsg;
    /**
     * Obtained from getInstance when the object is constructed; its setEntry decides, for each
     * request, whether a body preference is written here.
     */
    private HwEasItemOperationsFetchEx mHwItemFetchEx =  HwEasItemOperationsFetchEx.getInstance();
    /**
     * Creates an EasItemOperationsFetch object with the given fetch parameters.
     * @param context The caller's context.
     * @param account The account to operate on.
     * @param mailbox The mailbox where the message to fetch lives.
     * @param msg The message that needs to be fetched
     */
    public EasItemOperationsFetch(final Context context, final Account account,
            final Mailbox mailbox, final EmailContent.Message msg) {
        super(context, account);
        mMailbox = mailbox;
        mMsg = msg;
    }

    @Override
    protected String getCommand() {
        return "ItemOperations";
    }

    @Override
    protected HttpEntity getRequestEntity() throws IOException {
        final Serializer s = new Serializer();
        // ItemOperations / Fetch / Store
        s.start(1285).start(1286)
                .data(1287, "Mailbox");
        final StringBuilder itemInfoBuilder = new StringBuilder();
        // A non-empty mProtocolSearchInfo takes priority: such a message is fetched by LongId
        // alone, and the mailbox server id is not sent.
        if (!TextUtils.isEmpty(mMsg.mProtocolSearchInfo)) {
            LogUtils.d(LOG_TAG, "fetchMessage->Fetch remote searched message: "
                    + mMsg.mProtocolSearchInfo);
            // LongId
            s.data(984, mMsg.mProtocolSearchInfo);
            itemInfoBuilder.append("SEARCH_LONG_ID:");
            itemInfoBuilder.append(mMsg.mProtocolSearchInfo);
            itemInfoBuilder.append(";");
        } else {
            // Here both server ids are read, so mMailbox and mMsg.mServerId must be usable for
            // this branch of request building.
            LogUtils.d(LOG_TAG, "fetchMessage->Fetch local messages");
            // CollectionId / ServerId
            s.data(18, mMailbox.mServerId)
                .data(13, mMsg.mServerId);
            itemInfoBuilder.append("SYNC_COLLECTION_ID:");
            itemInfoBuilder.append(mMailbox.mServerId);
            itemInfoBuilder.append(";");
            itemInfoBuilder.append("SYNC_SERVER_ID:");
            itemInfoBuilder.append(mMsg.mServerId);
            itemInfoBuilder.append(";");
        }
        // Options
        s.start(1288);
        // From protocol 12.0 on, request either MIME or a body preference
        final double protocolVersionDouble = Eas.getProtocolVersionDouble(mAccount.mProtocolVersion);
        // For example, a version read as 14.1 takes this branch, while 2.5 only adds
        // SYNC_TRUNCATION:none to the summary and sends an empty Options element.
        if (protocolVersionDouble >= 12.0) {
            // setEntry receives the serializer and whether the message is secured; when it returns
            // true, no BodyPreference is added here and nothing is appended to the summary.
            if (mHwItemFetchEx.setEntry(s, mMsg.isSecured())) {
                LogUtils.i(LOG_TAG,"mime enable,create the mime request.");
            } else {
                LogUtils.i(LOG_TAG, "getRequestEntity->"
                        + "protocolVersionDouble>=SUPPORTED_PROTOCOL_EX2007_DOUBLE");
                // BodyPreference / Type
                s.start(1093)
                    .data(1094, "2")
                    .end();
                LogUtils.d(LOG_TAG, "fetchMessage->Add Sync commands options for EX2007");
                itemInfoBuilder.append("BASE_TRUNCATION_SIZE:none");
            }
        } else {
            itemInfoBuilder.append("SYNC_TRUNCATION:none");
        }
        // The first end() closes Options, and the next two close Fetch and ItemOperations,
        // matching the three starts.
        s.end();
        s.end().end().done();
        LogUtils.i(LOG_TAG,"itemfetchParser-> "+ itemInfoBuilder.toString());
        return makeEntity(s);
    }

    @Override
    protected int handleResponse(final EasResponse response) throws IOException {
        int res = 0;
        final int status = response.getStatus();
        if (status == HttpStatus.SC_OK){
            LogUtils.d(LOG_TAG, "handleResponse->Fetch response ok");
            final InputStream is = response.getInputStream();
            // A null stream leaves res at 0, so an empty 200 reply counts as success without any
            // parsing.
            if (is != null){
                try {
                    final ItemOperationsFetchParser fetchParser =
                            new ItemOperationsFetchParser(getContext(), is, mMailbox, mAccount);
                    fetchParser.parse();
                    LogUtils.i(LOG_TAG, "handleResponse->parse end");
              } catch (Exception e) {
                  res = 32;
                  LogUtils.w(LOG_TAG, "handleResponse->ex: ", e);
              } finally {
                  LogUtils.i(LOG_TAG, "handleResponse->parse finally");
                  is.close();
                  LogUtils.i(LOG_TAG, "handleResponse->parse finally2");
              }
            } else {
                LogUtils.d(LOG_TAG, "fetchMessage->Empty input stream in sync command response");
            }
        } else {
            LogUtils.d(LOG_TAG, "fetchMessage->Sync response error: " + status);
            // Provisioning is checked before auth, so a status that both helpers accept yields 23;
            // any other non-200 status yields 32, the same code as a parse failure.
            if (EasResponse.isProvisionError(status)) {
                res = 23;
            } else if (EasResponse.isAuthError(status)) {
                res = 22;
            } else {
                res = 32;
            }
        }
        LogUtils.i(LOG_TAG, "handleResponse->return ,res:"+res);
        return res;
    }
}
