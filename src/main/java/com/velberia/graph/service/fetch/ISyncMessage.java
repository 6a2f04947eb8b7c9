/*
 * Base for Graph sync handlers, holding the context, account and mailbox that subclasses such as
 * DelMessageHandler work on. fetch returns an empty SyncResultBean unless a subclass overrides it.
 * The static helpers build the OData $select list of message header fields, which GSearch extends
 * with parentFolderId.
 */
package com.velberia.graph.service.fetch;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.graph.odata.builder.SelectOdata;
import com.microsoft.graph.options.Option;

import java.util.List;

public abstract class ISyncMessage {
    protected final Context context;
    /**
     * Not final, so subclasses may set it again, as DelMessageHandler does in its constructor.
     */
    protected Account account;
    protected final Mailbox mailbox;


    public ISyncMessage(Context context, Account account, Mailbox mailbox) {
        this.context = context;
        this.account = account;
        this.mailbox = mailbox;
    }

    /** Fetches the mailbox's messages into the sync's result; the fetching handlers override it, the base fetches none. */
    public com.velberia.email.provider.SyncResultBean fetch(android.content.SyncResult syncResult) {
        return new com.velberia.email.provider.SyncResultBean(0);
    }

    /**
     * Wraps the header select in a built Option list, ready to pass to a message request.
     */
    public static List<Option> getFetchOptionsForMsgHeader() {
        return OdataBuilder.newIntance().with(getSelectOdataForMsgHeader()).build();
    }

    /**
     * Returns a SelectOdata builder rather than built options, so callers can append fields before
     * building.
     */
    public static SelectOdata getSelectOdataForMsgHeader(){
        return SelectOdata.get()
                .with("from")
                .with("subject")
                .with("toRecipients")
                .with("ccRecipients")
                .with("bccRecipients")
                .with("hasAttachments")
                .with("isRead")
                .with("isDraft")
                .with("flag")
                .with("replyTo")
                .with("receivedDateTime")
                .with("bodyPreview");
    }
}
