package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.email.provider.Utilities;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Exchange's Search command on the server's mail store (written from its caller, the Huawei
 * build's search huawei/exchange/adapter/Search): the messages of the searched folder whose text
 * holds the filter, in the given range of results; each result, asked for as MIME as the
 * program's mail sync reads its messages, is stored in the destination (search) mailbox.
 * performOperation answers the number of messages stored, getTotalResults the server's count
 * of all results.
 */
public class EasSearch extends EasOperation {
    private static final String TAG = "EasSearch";

    // The Search code page (15) of Exchange's WBXML
    private static final int SEARCH_SEARCH = 965;
    private static final int SEARCH_STORE = 967;
    private static final int SEARCH_NAME = 968;
    private static final int SEARCH_QUERY = 969;
    private static final int SEARCH_OPTIONS = 970;
    private static final int SEARCH_RANGE = 971;
    private static final int SEARCH_STATUS = 972;
    private static final int SEARCH_RESULT = 974;
    private static final int SEARCH_PROPERTIES = 975;
    private static final int SEARCH_TOTAL = 976;
    private static final int SEARCH_AND = 979;
    private static final int SEARCH_FREE_TEXT = 981;
    private static final int SEARCH_LONG_ID = 984;
    private static final int SEARCH_REBUILD_RESULTS = 985;
    // AirSync (0), Email (2) and AirSyncBase (17)
    private static final int SYNC_CLASS = 16;
    private static final int SYNC_MIME_SUPPORT = 34;
    private static final int BASE_BODY_PREFERENCE = 1093;
    private static final int BASE_TYPE = 1094;
    private static final int STATUS_SUCCESS = 1;

    private final SearchParams mSearchParams;
    private final long mDestMailboxId;
    private final String mRange;
    private final boolean mIsFirstSearch;
    private int mTotalResults;

    public EasSearch(Context context, long accountId, SearchParams searchParams, long destMailboxId,
            String range, boolean isFirstSearch) {
        super(context, accountId);
        mSearchParams = searchParams;
        mDestMailboxId = destMailboxId;
        mRange = range;
        mIsFirstSearch = isFirstSearch;
    }

    /** The server's count of all results of the query (after performOperation). */
    public int getTotalResults() {
        return mTotalResults;
    }

    @Override
    protected String getCommand() {
        return "Search";
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        Mailbox source = Mailbox.restoreMailboxWithId(mContext, mSearchParams.mMailboxId);
        Serializer s = new Serializer();
        s.start(SEARCH_SEARCH).start(SEARCH_STORE).data(SEARCH_NAME, "Mailbox")
                .start(SEARCH_QUERY).start(SEARCH_AND).data(SYNC_CLASS, "Email");
        if (source != null) {
            s.data(EmailSyncParser.SYNC_COLLECTION_ID, source.mServerId);
        }
        s.data(SEARCH_FREE_TEXT, mSearchParams.mFilter).end().end()
                .start(SEARCH_OPTIONS);
        if (mIsFirstSearch) {
            s.tag(SEARCH_REBUILD_RESULTS);
        }
        s.data(SEARCH_RANGE, mRange).data(SYNC_MIME_SUPPORT, "2")
                .start(BASE_BODY_PREFERENCE).data(BASE_TYPE, "4").end()
                .end().end().end().done();
        return s.toByteArray();
    }

    @Override
    protected int handleResponse(HttpResponse response) throws IOException, CommandStatusException {
        Mailbox destination = Mailbox.restoreMailboxWithId(mContext, mDestMailboxId);
        if (destination == null) {
            return RESULT_OTHER_FAILURE;
        }
        SearchParser parser = new SearchParser(response.getInputStream(), destination);
        parser.parse();
        if (parser.mStatus != STATUS_SUCCESS) {
            throw new CommandStatusException(parser.mStatus);
        }
        mTotalResults = parser.mTotal;
        return parser.mStored;
    }

    /** Reads the answer's status and total, and stores each result's message. */
    private class SearchParser extends Parser {
        private final Mailbox mDestination;
        int mStatus;
        int mTotal;
        int mStored;

        SearchParser(InputStream in, Mailbox destination) throws IOException {
            super(in);
            mDestination = destination;
        }

        @Override
        public boolean parse() throws IOException {
            while (nextTag(0) != END_DOCUMENT) {
                if (tag == SEARCH_STATUS) {
                    mStatus = getValueInt();
                } else if (tag == SEARCH_TOTAL) {
                    mTotal = getValueInt();
                } else if (tag == SEARCH_RESULT) {
                    parseResult();
                }
            }
            return mStatus == STATUS_SUCCESS;
        }

        private void parseResult() throws IOException {
            String longId = null;
            byte[] mime = null;
            boolean read = false;
            while (nextTag(SEARCH_RESULT) != END) {
                if (tag == SEARCH_LONG_ID) {
                    longId = getValue();
                } else if (tag == SEARCH_PROPERTIES) {
                    while (nextTag(SEARCH_PROPERTIES) != END) {
                        if (tag == EmailSyncParser.EMAIL_READ) {
                            read = getValueInt() == 1;
                        } else if (tag == EmailSyncParser.BASE_BODY) {
                            while (nextTag(EmailSyncParser.BASE_BODY) != END) {
                                if (tag == EmailSyncParser.BASE_DATA) {
                                    mime = getValueBytesForMime();
                                } else {
                                    skipTag();
                                }
                            }
                        } else {
                            skipTag();
                        }
                    }
                } else {
                    skipTag();
                }
            }
            if (mime == null) {
                LogUtils.w(TAG, "a result without MIME body is left out");
                return;
            }
            try {
                MimeMessage message = new MimeMessage(new ByteArrayInputStream(mime));
                message.setUid(longId);
                message.setFlag(Flag.SEEN, read);
                Utilities.copyMessage(mContext, message, mAccount, mDestination,
                        EmailContent.Message.FLAG_LOADED_COMPLETE, false);
                mStored++;
            } catch (MessagingException e) {
                throw new IOException("search result " + longId + " not read: " + e.getMessage(), e);
            }
        }
    }
}
