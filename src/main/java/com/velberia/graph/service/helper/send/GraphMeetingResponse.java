/*
 * Answers a meeting invitation stored as a local message through Microsoft Graph, then records the
 * answer in the message's local flags. sendMeetingResponse loads the message, its account and its
 * mailbox row, then reads the packed meeting info. When that info carries an event id, the server
 * event is answered directly. Otherwise a reply message is built from the packed fields, a
 * matching event is created on the server for anything but a decline, and the reply is sent. Both
 * paths rethrow failures as RuntimeException, so a failed server call leaves the local flags
 * unchanged; codes 1 and 2 request a calendar sync, and code 3 deletes the invitation on the
 * server.
 */
package com.velberia.graph.service.helper.send;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.exchange.service.EasMeetingResponder;
import com.android.email.service.exchange.utility.CalendarUtilities;
import com.velberia.graph.service.helper.SendHelper;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.mail.graph.graph.api.EventApi;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.graph.api.send.invite.ServerEvent;
import com.velberia.mail.graph.graph.bean.OriginalMessageInfo;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.Attendee;
import com.microsoft.graph.models.extensions.EmailAddress;
import com.microsoft.graph.models.extensions.ItemBody;
import com.microsoft.graph.models.generated.AttendeeType;
import com.microsoft.graph.models.generated.BodyType;
import com.microsoft.identity.client.exception.MsalException;

import java.util.Iterator;
import java.util.List;

public class GraphMeetingResponse {

    /**
     * Converts the raw operation code into a user response with EasMeetingResponder; a result of
     * -1 ends the call before anything is loaded. Each later lookup stops the call with a log line
     * and no server request when its result is null. The converted code drives the server call,
     * while the raw code is what reaches changeFloagInOriginalMsg.
     */
    public static void sendMeetingResponse(Context context,long messageId,int response){
        int userResponse = EasMeetingResponder.messageOperationResponseToUserResponse(response);
        if(userResponse == -1){
            return;
        }
        Message message = Message.restoreMessageWithId(context, messageId);
        if(message == null)  {
            Ms365LogUtils.d("Could not load message :"+messageId);
            return;
        }
        Account account = Account.restoreAccountWithId(context, message.mAccountKey);
        if(account == null){
            Ms365LogUtils.d("sendMeetingResponse account is null");
            return;
        }
        // The mailbox serverId read here only gates the call: a null result stops the answer
        // before any server request.
        Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, message.mMailboxKey);
        String serverId =  Utility.getFirstRowString(context, uri, new String[]{"serverId"}, null,
                null, null, 0);
        if(serverId == null){
            Ms365LogUtils.d("mailboxServerId is null");
            return;
        }
        String meetingInfo = message.mMeetingInfo;
        if(!TextUtils.isEmpty(meetingInfo)){
            // EVENTID chooses between the two paths. RESPONSE counts as true only for the text
            // true in any letter case, and is handed on to the event API as
            // isOrganizerNeedResponse.
            PackedString packedString = new PackedString(meetingInfo);
            String eventId = packedString.get("EVENTID");
            boolean response_need = "true".equalsIgnoreCase(packedString.get("RESPONSE"));
            try{
                if(!TextUtils.isEmpty(eventId)){
                    handlerInviteResponseWithEvent(context,account,message,eventId,userResponse,response_need);
                } else {
                    createEventAndSendResponseMail(context,account,message,userResponse);
                }
            }catch(RuntimeException e){
                Ms365LogUtils.d("sendMeetingResponse failed, flags left unchanged");
                return;
            }
            // This receives the raw response code, not userResponse. It runs after either path
            // only when the server call succeeded, because both helpers rethrow their exceptions.
            changeFloagInOriginalMsg(context, message, response);
        } else {
            Ms365LogUtils.d("sendMeetingResponse error : meetinginfo is empty");
        }
    }

    /**
     * Builds the new flags value from the raw response code and writes it to the message's flags
     * column through the content resolver. The mask ~0x1F0 clears bits 0x10 through 0x100 of the
     * stored flags before they are merged in, so an earlier answer bit does not stay set beside
     * the new one. Example: stored flags 0x81 with response 1 give 0x40 | 0x40000 | 0x01 =
     * 0x40041. A message with id 0 has no row to update, so nothing is written.
     */
    private static void changeFloagInOriginalMsg(Context context, Message message,int response){
        // meeting response bit: accepted, declined, otherwise tentative
        int flag;
        switch (response) {
            case 1:
                flag = 0x40;
                break;
            case 3:
                flag = 0x80;
                break;
            default:
                flag = 0x100;
                break;
        }
        // mark as replied to
        flag |= 0x40000;
        // replace the previous meeting response bits
        flag |= message.mFlags & ~0x1F0;
        long messageId = message.mId;
        if(messageId != 0){
            ContentValues cv = new ContentValues();
            cv.put("flags", flag);
            ContentResolver resolver = context.getContentResolver();
            resolver.update(ContentUris.withAppendedId(Message.CONTENT_URI, messageId),
                    cv,null,null);
        }
    }

    /**
     * Handles an invitation without a server event id. It builds the reply with getOutMessage,
     * creates the event on the server unless the answer is a decline, then sends the reply. The
     * event is created before the reply is sent, so a failure there means no reply goes out. Any
     * exception is logged and rethrown wrapped in a RuntimeException, including the
     * IllegalStateException raised when no reply could be built.
     */
    private static void createEventAndSendResponseMail(Context context,Account account,Message message,
            int response){
        if(message.mMeetingInfo == null){
            return;
        }
        String mailboxServerId = account.mEmailAddress;
        try{
            Ms365LogUtils.d("createEventAndSendResponseMail");
            Message outMessage = getOutMessage(context,account,message,response);
            if(outMessage == null){
                throw new IllegalStateException("reply message could not be built");
            }
            // The preset OriginalMessageInfo links the reply to the invitation's local id and
            // server id, with an empty mailbox server id. SendManager.getOriginMsgInfo returns a
            // preset value as it is, without looking the source message up in the database.
            OriginalMessageInfo originalMessageInfo = new OriginalMessageInfo(message.mId,message.mServerId,"");
            outMessage.originalMessageInfo = originalMessageInfo;
            createEventInServer(context,account,message,outMessage,response);
            SendHelper.sendMail(account,context,outMessage);
            // A decline still sends the reply mail first, and only then removes the invitation
            // from the server mailbox.
            if(3 == response){
                Ms365LogUtils.d("sendMeetingResponse delete message!");
                MessageApi.deleteMessage(account.mEmailAddress, message.mServerId);
            }
        }catch(Exception e){
            Ms365LogUtils.e("createEventAndSendResponseMail error",e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the event in the account's calendar on the server from the ics attachment of the
     * built reply, which getInviteInfo parses into a ServerEvent. The parsed event is then
     * adjusted: isOrganizer is cleared, the subject comes from the invitation, every attendee is
     * typed RESOURCE, and the body is the invitation's HTML body. A calendar sync is requested
     * only after createEvent returns without throwing.
     */
    private static void createEventInServer(Context context,Account account,Message message,
            Message outMessage,int response) throws MsalException,InterruptedException{
        // declined: no event is created
        if(3 == response){
            return;
        }
        String mailboxServerId = account.mEmailAddress;
        ServerEvent event = SendManager.getInviteInfo(context, outMessage);
        event.isOrganizer = false;
        // getInviteInfo set the subject from the reply message; it is replaced here by the
        // invitation's own subject.
        event.subject = message.mSubject;
        List<Attendee> attendees = event.attendees;
        if(attendees != null){
            Iterator<Attendee> it = attendees.iterator();
            while(it.hasNext()){
                Attendee att = it.next();
                att.type = AttendeeType.RESOURCE;
            }
        }
        ItemBody body = new ItemBody();
        body.contentType = BodyType.HTML;
        body.content = getOriginBodyContent(context,message);
        event.body = body;
        EventApi.createEvent(mailboxServerId, event);
        requestCalenderSync(context,message);
    }

    /**
     * Returns the invitation's stored HTML body. Any exception while restoring it is logged and
     * gives an empty string, so event creation goes on without body text.
     */
    private static String getOriginBodyContent(Context context,Message message){
        try{
            String body = EmailContent.Body.restoreBodyHtmlWithMessageId(context, message.mId);
            return body;
        }catch(Exception e){
            Ms365LogUtils.e("createEventAndSendResponseMail getOriginBodyContent",e);
            return "";
        }
    }

    /**
     * Unpacks a packed address list and appends one Graph attendee per address, carrying the
     * address and the display name. A list that unpacks to null adds nothing and leaves the given
     * list unchanged.
     */
    private static void addAttendees(String packedList,List<Attendee> attendees){
        Address[] addrs = Address.unpack(packedList);
        if(addrs != null){
            for(Address addr : addrs){
                Attendee attendee = new Attendee();
                EmailAddress emailAddress = new EmailAddress();
                emailAddress.address = addr.getAddress();
                emailAddress.name = addr.getPersonal();
                attendee.emailAddress = emailAddress;
                attendees.add(attendee);
            }
        }
    }

    /**
     * Builds the reply message for an invitation from its packed meeting info. ORGMAIL must parse
     * to exactly one address, or null is returned; for example, a value holding two addresses
     * gives a two-element array and no reply. The calendar entity gets stamp, start, end,
     * location, title and organizer, plus two attendee rows: the account as attendee and the
     * organizer as organizer. CalendarUtilities.createMessageForEntity turns it into a message
     * keyed by the packed UID, with the answer flag chosen from the response.
     */
    public static Message getOutMessage(Context context,Account account,Message message,int response){

        PackedString info = new PackedString(message.mMeetingInfo);
        String organizerEmail = info.get("ORGMAIL");
        Address[] repliedToAddress  = Address.parse(organizerEmail);
        if(repliedToAddress.length != 1){
            Ms365LogUtils.d("addrs.length isn't 1");
            return null;
        }
        organizerEmail = repliedToAddress[0].getAddress();
        String dtStamp = info.get("DTSTAMP");
        String dtStart = info.get("DTSTART");
        String dtEnd = info.get("DTEND");

        ContentValues cv = new ContentValues();
        Entity entity = new Entity(cv);
        cv.put("DTSTAMP", CalendarUtilities.convertEmailDateTimeToCalendarDateTime(dtStamp));
        cv.put(Events.DTSTART, Utility.parseEmailDateTimeToMillis(dtStart));
        cv.put(Events.DTEND, Utility.parseEmailDateTimeToMillis(dtEnd));
        cv.put(Events.EVENT_LOCATION, info.get("LOC"));
        cv.put(Events.TITLE,info.get("TITLE"));
        cv.put(Events.ORGANIZER, organizerEmail);

        // Add 'me' as an attendee
        ContentValues aValues = new ContentValues();
        aValues.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ATTENDEE);
        aValues.put(Attendees.ATTENDEE_EMAIL, account.mEmailAddress);
        entity.addSubValue(Attendees.CONTENT_URI, aValues);

        aValues = new ContentValues();
        aValues.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ORGANIZER);
        aValues.put(Attendees.ATTENDEE_EMAIL, organizerEmail);
        entity.addSubValue(Attendees.CONTENT_URI, aValues);
        // meeting response bit: accepted, declined, otherwise tentative
        int flag;
        switch (response) {
            case 1:
                flag = 0x40;
                break;
            case 3:
                flag = 0x80;
                break;
            default:
                flag = 0x100;
                break;
        }
        Message msg = CalendarUtilities.createMessageForEntity(context,entity,flag,info.get("UID"),account);
        // mark as reply
        msg.mFlags |= Message.FLAG_TYPE_REPLY;
        return msg;
    }

    /**
     * Answers an invitation whose server event id is known by calling the matching EventApi action
     * on the account's mailbox: 1 accepts, 2 accepts tentatively, 3 declines. Any other code only
     * logs and calls nothing. Because the delete and the sync follow the answer call inside the
     * same try block, both are skipped when the answer fails. The failure is logged and rethrown
     * as a RuntimeException.
     */
    private static void handlerInviteResponseWithEvent(Context context,Account account,
            Message message,String eventId,int response,boolean isOrganizerNeedResponse){
        String mailboxServerId = account.mEmailAddress;
        boolean needToDeleteMessage = false;
        try{
            switch(response){
                case 1:
                    Ms365LogUtils.d("sendMeetingResponse accept");
                    EventApi.acceptEvent(mailboxServerId, eventId, isOrganizerNeedResponse);
                    break;
                case 2:
                    Ms365LogUtils.d("sendMeetingResponse tentativelyAccept");
                    EventApi.tentativelyAccept(mailboxServerId, eventId, isOrganizerNeedResponse);
                    break;
                case 3:
                    Ms365LogUtils.d("sendMeetingResponse decline");
                    EventApi.declineEvent(mailboxServerId, eventId, isOrganizerNeedResponse);
                    needToDeleteMessage = true;
                    break;
                default:
                    Ms365LogUtils.d("sendMeetingResponse unknown response type!");
                    break;
            }
            if(needToDeleteMessage){
                Ms365LogUtils.d("sendMeetingResponse delete message!");
                MessageApi.deleteMessage(account.mEmailAddress,message.mServerId);
            }
            if(response == 1 || response == 2){
                requestCalenderSync(context, message);
            }
        }catch(Exception e){
            Ms365LogUtils.e("handlerInviteResponse:",e);
            throw new RuntimeException(e);
        }
        // Logged only when no exception was caught above.
        Ms365LogUtils.d("sendMeetingResponse success");
    }

    /**
     * Asks for a calendar sync of the message's account, identified by its account key.
     */
    private static void requestCalenderSync(Context context,Message message){
        GraphUtils.requestCalenderSync(context, message.mAccountKey);
    }

}
