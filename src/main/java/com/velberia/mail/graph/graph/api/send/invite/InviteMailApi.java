/*
 * Sends a meeting invitation by creating a calendar event instead of a mail. send copies the
 * message body and subject into the event given to setEvent, adds each to, cc and bcc recipient as
 * a required attendee, then creates the event on the server. If setEvent was never called, send
 * returns without doing anything.
 */
package com.velberia.mail.graph.graph.api.send.invite;

import android.content.Context;

import com.velberia.mail.graph.graph.api.EventApi;
import com.velberia.mail.graph.graph.api.send.BaseSendApi;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.microsoft.graph.models.extensions.Attendee;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.extensions.Recipient;
import com.microsoft.graph.models.generated.AttendeeType;

import java.io.IOException;
import java.util.List;

public class InviteMailApi extends BaseSendApi {
    private ServerEvent serverEvent;

    public InviteMailApi(Context context, MsAccount msAccount, Message message, List<FileAttachmentExtra> localAttachments) {
        super(context, msAccount, message, localAttachments);

    }

    @Override
    public void send() throws IOException {
        if (serverEvent == null) {
            return;
        }
        serverEvent.body = message.body;
        serverEvent.subject = message.subject;
        addAtt(serverEvent, message.toRecipients);
        addAtt(serverEvent, message.ccRecipients);
        addAtt(serverEvent, message.bccRecipients);
        EventApi.createEvent(msAccount, serverEvent);
    }

    /**
     * A null recipient list is skipped; e.attendees must already be a list. A recipient who
     * appears in several lists is added once per list.
     */
    private void addAtt(ServerEvent e, List<Recipient> recipientList) {
        if (recipientList != null) {
            for (Recipient recipient : recipientList) {
                Attendee attendee = new Attendee();
                attendee.emailAddress = recipient.emailAddress;
                attendee.type = AttendeeType.REQUIRED;

                e.attendees.add(attendee);
            }
        }
    }


    /**
     * Must be called before send, or send is a no-op.
     */
    public void setEvent(ServerEvent serverEvent) {
        this.serverEvent = serverEvent;
    }

}
