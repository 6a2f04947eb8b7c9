/*
 * Collects the addresses given to retrieveSmimeCert and then runs the base operation, which calls
 * back into getCommand, getRequestBody and handleResponse. The request carries one data element
 * per stored address, then an options block. A non-empty reply is parsed into a result object that
 * getResults exposes; otherwise the default empty result stays.
 */
package com.velberia.exchange.eas;

import android.content.Context;
import android.content.SyncResult;

import com.android.emailcommon.provider.Account;
import com.android.exchange.EasResponse;
import com.velberia.exchange.adapter.ResolveRecipientsParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.eas.EasOperation;
import com.velberia.exchange.provider.ResolveRecipientsResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Performs an Eas resolve recipients operation
 */
public class EasResolveRecipients extends EasOperation {
    /**
     * Only ever appended to, so a second retrieveSmimeCert call on the same instance sends the
     * earlier addresses again.
     */
    private ArrayList<String> mToList = new ArrayList<String>();
    private ResolveRecipientsResult mResult = new ResolveRecipientsResult();

    public EasResolveRecipients(Context context, Account account) {
        super(context, account);
    }

    /**
     * Do an Eas ResolveRecipient to retrieve S/MIME certificate.
     * 
     * @param toList the mail address list needed data
     * @return the result of the operation
     */
    public int retrieveSmimeCert(final Collection<? extends String> toList) {
        mToList.addAll(toList);
        return performOperation();
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        final Serializer s = new Serializer();
        s.start(645);
        // An empty list still yields a request holding just the options block.
        for (String toAddr : mToList) {
            s.data(656, toAddr);
        }
        // options
        s.start(655);
        s.data(657, "2");
        s.end(); // options
        s.end(); // resolve_recipients
        return s.toByteArray();
    }

    @Override
    protected int handleResponse(final EasResponse response)
            throws IOException {
        if (!response.isEmpty()) {
            final ResolveRecipientsParser p = new ResolveRecipientsParser(response
                    .getInputStream());
            p.parse();
            mResult = p.getResult();
        }
        // Returns 1 whether or not the reply had a body.
        return 1;
    }

    public ResolveRecipientsResult getResults() {
        return mResult;
    }
    
    @Override
    protected String getCommand() {
        return "ResolveRecipients";
    }
}
