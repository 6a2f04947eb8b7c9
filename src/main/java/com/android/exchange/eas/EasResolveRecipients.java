/*
 * Sends an Exchange ResolveRecipients command for one attendee string and reports whether the
 * reply could be parsed, returning 1 on success and -99 otherwise. The parsed data stays with
 * ResolveRecipientsParser, which is given the context.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.ResolveRecipientsParser;
import com.android.exchange.adapter.Serializer;
import com.android.baseutils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;

public class EasResolveRecipients extends EasOperation {

    private String mAttendes;

    public EasResolveRecipients(Context context, Account account ,String  attenders) {
        super(context, account);
        mAttendes = attenders;
    }

    @Override
    protected String getCommand() {
        return "ResolveRecipients";
    }

    @Override
    protected HttpEntity getRequestEntity() throws IOException {
        LogUtils.i("EasResolveRecipients","go to ResolveRecipients");
        Serializer s = new Serializer();
        s.start(645);
        // The whole attendee string goes out as one recipient element; it is not split here.
        s.data(656, mAttendes);

        s.start(655);
        s.data(657, "2");
        s.data(659, "1");
        s.end();
        s.end().done();
        return makeEntity(s);
    }

    @Override
    protected int handleResponse(EasResponse response)
            throws IOException, CommandStatusException {

        ResolveRecipientsParser parser = new ResolveRecipientsParser(mContext, response.getInputStream());
        boolean result = parser.parse();
        if (result) {
            LogUtils.i("EasResolveRecipients", "verify the contact's certificate user inputed");
        }
        // The result rests on parse() alone; the HTTP status is not read in this method.
        return  result ? 1 : -99;
    }
}
