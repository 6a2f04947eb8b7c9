/*
 * Runs an Exchange Search command against one calendar folder with a filter string, then picks
 * from the reply the entry matching the stored meeting id. getRequestEntity builds the query from
 * the folder server id and the filter. handleResponse hands the reply stream and the meeting id to
 * SearchCalParser, and getResult returns what the parser produced.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.SearchCalParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class EasSearchCal extends EasOperation {
    private String mMeetingId;
    private String mFilter;
    /**
     * Stays null until an OK reply parses successfully; a failed parse leaves any earlier value in
     * place.
     */
    private String mLongId;
    private String mCalendarMailBoxServerId;

    protected EasSearchCal(Context context, Account account, String meetingID,
            String filter, String calendarMailBoxserviceId) {
        super(context, account);
        mMeetingId = meetingID;
        mFilter = filter;
        mCalendarMailBoxServerId = calendarMailBoxserviceId;

    }
    @Override
    protected String getCommand() {
        return "Search";
    }

    @Override
    protected HttpEntity getRequestEntity() throws IOException, MessageInvalidException {
        // If building the request throws IOException, IllegalArgumentException or
        // IllegalStateException, the error is logged and null is returned instead of the
        // exception.
        HttpEntity result = null;
        try {
        Serializer s = new Serializer();
        s.start(965).start(967);
        s.data(968, "Mailbox");

        // The query
        s.start(969).start(979);
        s.data(16, "Calendar");
        s.data(18, mCalendarMailBoxServerId);
        s.data(981, mFilter);
        s.end().end();

        s.end().end().done();
        result = makeEntity(s);
        } catch (IOException e) {
            LogUtils.d("EasSearchCal", "IOException while trying to send calendar search" +
                    " request to server");
        } catch (IllegalArgumentException e) {
            LogUtils.d("EasSearchCal", "IllegalArgumentException while trying to send calendar" +
                    " search request to server");
        } catch (IllegalStateException e) {
            LogUtils.d("EasSearchCal", "IllegalStateException while trying to send calendar" +
                    " search request to server");
        }
        return result;
    }
    @Override
    protected int handleResponse(EasResponse response) throws IOException, CommandStatusException {
        int status = response.getStatus();
        if (status == HttpStatus.SC_OK) {
            final InputStream is = response.getInputStream();
            try {
                SearchCalParser cp = new SearchCalParser(is, mMeetingId);
                if (cp.parse()) {
                    mLongId = cp.getCalParseResult();
                } else {
                    LogUtils.e("EasSearchCal", "Failure to parse Cal Search Result");
                }
                // An OK reply returns 1 even when parsing fails, so callers must check getResult
                // to tell a found entry from a parse miss.
                return 1;
            } finally {
                // The stream is closed on every exit from the parse block, including when the
                // parser throws.
                is.close();
            }
        }
        LogUtils.d("EasSearchCal", "Calendar search is failed returned %d", status);
        return -99;
    }
    public String getResult() {
        return mLongId;
    }
}
