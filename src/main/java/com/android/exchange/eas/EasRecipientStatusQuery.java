package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.RecipientStatusQueryParser;
import com.android.exchange.adapter.Serializer;
import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

/**
 * ResolveRecipients request asking for the availability of each recipient between a start and an
 * end time. Results map each address to a status string.
 */
public class EasRecipientStatusQuery extends EasOperation {
    /**
     *  Mailto feature
     */
    private String[] mRecipientsTo;
    private String mStartTime;
    private String mEndTime;
    /**
     * Starts empty so getRecipientStatus never returns null, even if no response was handled.
     */
    private HashMap<String, String> mRecipientStatusMap = new HashMap<>();

    public EasRecipientStatusQuery(Context context, Account account,
            String[] mailto, String startTime, String endTime) {
        super(context, account);
        // Cloned so later changes to the caller's array do not alter the request. mailto must not
        // be null.
        mRecipientsTo = mailto.clone();
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    protected String getCommand() {
        return "ResolveRecipients";
    }

    /**
     * Returns a "serialized" EasRecipientStatusQuery.
     */
    @Override
    protected HttpEntity getRequestEntity() throws IOException, MessageInvalidException {
        Serializer sz = new Serializer();
        // One 656 entry per address, then 655 > 662 holding the start and end times. The end() on
        // its own line closes 662, and end().end() closes 655 and 645. Keep starts and ends
        // balanced when editing.
        sz.start(645);
        // For each mailto in the list, we will add it to that
        for (String recipients_to : mRecipientsTo) {
            sz.data(656, recipients_to);
        }
        // Email properties, including the availability tag, and its contents.
        // The subtags if the availability options is welldefined. The start and end time
        // of the free time duration is mandatory.
        sz.start(655).start(662);
        sz.data(663, mStartTime);
        sz.data(664, mEndTime);
        sz.end();
        sz.end().end().done();
        return makeEntity(sz);
    }

    @Override
    protected int handleResponse(EasResponse response) throws IOException,
              CommandStatusException {
        int code = response.getStatus();
        if (code == HttpStatus.SC_OK) {
            final InputStream is = response.getInputStream();
            try {
                RecipientStatusQueryParser statusParser = new RecipientStatusQueryParser(is);
                if (statusParser.parse()) {
                    mRecipientStatusMap = statusParser.getRecipientStatusMap();
                } else {
                    LogUtils.d("EasRecipientStatusQuery", "Failure to get the recipient status");
                    // The failure is abstracted out as method failed
                    // instead of the recipent availability read
                    markAllRecipientsFailed();
                }

            } catch (IOException ioe) {
                // The exception is logged and every address is marked "1111", as on the other
                // failure paths; the method still returns 1.
                LogUtils.e("EasRecipientStatusQuery", "IOException while getting recipient status");
                markAllRecipientsFailed();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        LogUtils.e("EasRecipientStatusQuery",
                                "Failed to close EasResponse in recipient status");
                    }
                }
            }
        } else {
            LogUtils.d("EasRecipientStatusQuery", "Failure to get the recipient status");
            // The failure is abstracted out as method failed instead of the recipent
            // availability read
            markAllRecipientsFailed();
        }

        // Indicate success
        return 1;
    }

    /**
     * "1111" is written for every address on all failure paths, so callers see the same map for
     * a parse failure, an IOException and a non-200 reply.
     */
    private void markAllRecipientsFailed() {
        for (String recipients_to : mRecipientsTo) {
            mRecipientStatusMap.put(recipients_to, "1111");
        }
    }

    /**
     * Returns the internal map itself; changes by the caller show up here.
     */
    public HashMap<String, String> getRecipientStatus() {
        return mRecipientStatusMap;
    }
}
