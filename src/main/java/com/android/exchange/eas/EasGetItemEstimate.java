package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Exchange's GetItemEstimate command for one folder (written from its caller, the Huawei build's
 * bad-sync-key recovery RecoveryUtils): how many items a sync from the folder's sync key would
 * bring. performOperation answers the estimate, or a negative RESULT_ value.
 */
public class EasGetItemEstimate extends EasOperation {
    // The GetItemEstimate code page (6) of Exchange's WBXML
    private static final int GIE_GET_ITEM_ESTIMATE = 389;
    private static final int GIE_COLLECTIONS = 391;
    private static final int GIE_COLLECTION = 392;
    private static final int GIE_COLLECTION_ID = 394;
    private static final int GIE_ESTIMATE = 396;
    private static final int GIE_STATUS = 398;
    private static final int STATUS_SUCCESS = 1;

    private final Mailbox mMailbox;

    public EasGetItemEstimate(Context context, Account account, Mailbox mailbox) {
        super(context, account);
        mMailbox = mailbox;
    }

    @Override
    protected String getCommand() {
        return "GetItemEstimate";
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        String syncKey = mMailbox.mSyncKey == null || mMailbox.mSyncKey.isEmpty() ? "0" : mMailbox.mSyncKey;
        Serializer s = new Serializer();
        s.start(GIE_GET_ITEM_ESTIMATE).start(GIE_COLLECTIONS).start(GIE_COLLECTION)
                .data(EmailSyncParser.SYNC_KEY, syncKey)
                .data(GIE_COLLECTION_ID, mMailbox.mServerId)
                .end().end().end().done();
        return s.toByteArray();
    }

    @Override
    protected int handleResponse(HttpResponse response) throws IOException, CommandStatusException {
        EstimateParser parser = new EstimateParser(response.getInputStream());
        parser.parse();
        if (parser.mStatus != STATUS_SUCCESS) {
            throw new CommandStatusException(parser.mStatus);
        }
        return parser.mEstimate;
    }

    /** Reads the status and the estimate of the answer. */
    private static class EstimateParser extends Parser {
        int mStatus;
        int mEstimate = RESULT_OTHER_FAILURE;

        EstimateParser(InputStream in) throws IOException {
            super(in);
        }

        @Override
        public boolean parse() throws IOException {
            while (nextTag(0) != END_DOCUMENT) {
                if (tag == GIE_STATUS) {
                    mStatus = getValueInt();
                } else if (tag == GIE_ESTIMATE) {
                    mEstimate = getValueInt();
                }
            }
            return mStatus == STATUS_SUCCESS;
        }
    }
}
