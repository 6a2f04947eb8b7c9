/*
 * Picks the Microsoft Graph send API object for an outgoing local message and prepares the extra
 * data it needs. getType classifies the message as invite, forward, reply or new mail, and getApi
 * builds the matching API. A forward gets a SendInfo listing original server attachments to drop
 * and local ones to upload. An invite gets a ServerEvent parsed from the message's ics attachment.
 * A forward or invite whose extra data cannot be built falls back to a plain new-mail send, and
 * getInviteInfo also serves GraphMeetingResponse when it creates an event for a meeting answer.
 */
package com.velberia.graph.service.helper.send;

import android.content.Context;
import android.text.TextUtils;

import com.android.calendarcommon2.ICalendar;
import com.android.emailcommon.provider.Alarm;
import com.android.emailcommon.provider.Attendee;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.TimeZone;
import com.google.common.collect.Lists;
import com.velberia.email.service.calendar.AlarmParser;
import com.velberia.email.service.calendar.CalendarParser;
import com.velberia.email.service.calendar.EventParser;
import com.android.emailcommon.utility.Utility;
import com.velberia.graph.service.helper.SendHelper;
import com.velberia.graph.utils.CollectionUtils;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.mail.graph.graph.api.ApiUtils;
import com.velberia.mail.graph.graph.api.send.BaseSendApi;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;
import com.velberia.mail.graph.graph.api.send.SendInfo;
import com.velberia.mail.graph.graph.api.send.forward.SendForwardMailApi;
import com.velberia.mail.graph.graph.api.send.invite.InviteMailApi;
import com.velberia.mail.graph.graph.api.send.invite.ServerEvent;
import com.velberia.mail.graph.graph.api.send.newmail.SendNewMailWithAttachmentApi;
import com.velberia.mail.graph.graph.api.send.newmail.SimpleSendNewMailApi;
import com.velberia.mail.graph.graph.api.send.reply.ReplyMailWithAttachmentApi;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.graph.bean.OriginalMessageInfo;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.DateTimeTimeZone;
import com.microsoft.graph.models.extensions.EmailAddress;
import com.microsoft.graph.models.extensions.Location;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.extensions.Recipient;
import com.microsoft.identity.client.exception.MsalException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.function.Consumer;

public class SendManager {

    /**
     * Send types returned by getType and dispatched on in getApi.
     */
    public static final int TYPE_NEW_MAIL = 1;
    public static final int TYPE_fORWARD = 2;
    public static final int TYPE_REPLAY = 3;
    public static final int TYPE_INVITE = 4;

    /**
     * Returns the send API for msg, with graphMsg and atts handed to its constructor. A null
     * attachment list is replaced by an empty one, so handlerNewMail can always read its size.
     * Replies take the same new-mail path as plain messages; only forwards and invites get
     * specialised APIs, and only when their extra data is available.
     */
    public static BaseSendApi getApi(Context context,String accountEmailAddress
            , Message graphMsg,EmailContent.Message msg, List<FileAttachmentExtra> atts) throws MsalException,InterruptedException,IllegalFormatException{
        MsAccount msAccount = ApiUtils.getMsAccount(accountEmailAddress);
        if(atts == null){
            atts = new ArrayList<>();
        }
        int type = getType(context, msg);
        if(TYPE_NEW_MAIL == type){
            return handlerNewMail(context, graphMsg, atts, msAccount);
        } else if(TYPE_fORWARD == type){
            // getForwardSendInfo returns null when the source message's server id or mailbox
            // server id is unknown; the forward is then sent as new mail.
            SendInfo sendInfo = getForwardSendInfo(context,msg);
            if(sendInfo != null){
                SendForwardMailApi sendApi = new SendForwardMailApi(context, msAccount, graphMsg, atts);
                sendApi.setSendInfo(sendInfo);
                return sendApi;
            }else {
                return handlerNewMail(context, graphMsg, atts, msAccount);
            }
        } else if(TYPE_REPLAY == type){
            return handlerNewMail(context, graphMsg,  atts, msAccount);
        } else if(TYPE_INVITE == type){
            // A message without a usable ics attachment yields a null event and is sent as new
            // mail.
            ServerEvent event = getInviteInfo(context, msg);
            if(event != null){
                InviteMailApi inviteMailApi = new InviteMailApi(context, msAccount, graphMsg, atts);
                inviteMailApi.setEvent(event);
                return inviteMailApi;
            } else {
                return handlerNewMail(context, graphMsg, atts, msAccount);
            }
        } else {
            throw new IllegalStateException("send type is unknown");
        }
    }

    /**
     * Builds a reply API carrying the origin info of msg. That info is either a preset
     * originalMessageInfo or is looked up by getOriginMsgInfo.
     */
    private static BaseSendApi handlerReplyMail(Context context, EmailContent.Message msg, com.microsoft.graph.models.extensions.Message graphMsg,
            List<FileAttachmentExtra> atts, MsAccount msAccount) {
        OriginalMessageInfo originMsgInfo = getOriginMsgInfo(context, msg);
        Ms365LogUtils.d("use ReplyMailWithAttachmentApi");
        ReplyMailWithAttachmentApi api =  new ReplyMailWithAttachmentApi(context, msAccount, graphMsg, atts);
        api.setOriginMsgInfo(originMsgInfo);
        return api;
    }



    /**
     * Finds the first attachment whose flags equal exactly 1 and whose content is non-empty,
     * parses it as iCalendar, and returns the resulting event with the message's subject. Only
     * that attachment is parsed: its result, null included, is returned without trying later
     * attachments. A FormatException while parsing gives null, as does a message with no such
     * attachment.
     */
    public static ServerEvent getInviteInfo(Context context, EmailContent.Message msg) {
        List<EmailContent.Attachment> atts = Arrays.asList(GraphUtils.getAttachmentsAndBodyInMessage(context, msg).first);
        for(EmailContent.Attachment att : atts){
            // ics attachment
            if(att.mFlags == 1){
                String content = GraphUtils.getContent(context,att);
                if(!TextUtils.isEmpty(content)){
                    try{
                        ICalendar.Component calendarComponent = ICalendar.parseCalendar(content);
                        ServerEvent ev = parseCalendarInfo(calendarComponent);
                        if(ev != null){
                            ev.subject = msg.mSubject;
                        }
                        return ev;
                    }catch(ICalendar.FormatException e){
                        Ms365LogUtils.e("getInviteInfo error:",e);
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Converts a parsed VCALENDAR into a ServerEvent built from its first VEVENT. The timezone
     * holder is a one-element array so the anonymous consumer can store the value CalendarParser
     * writes; once all VTIMEZONE components are read, a non-null value is set on every event. Each
     * VEVENT is filled through EventParser and gets the calendar method, event state 2, and the
     * VALARM children whose keepAlarm flag is still true after action and trigger parsing. An
     * empty component list, or a calendar with no VEVENT, gives null.
     */
    private static ServerEvent parseCalendarInfo(ICalendar.Component calendar){
        List<ICalendar.Component> components = calendar.getComponents();
        if(components== null || components.size() == 0){
            return null;
        }
        List<EmailContent.Event> eventList = new ArrayList<EmailContent.Event>();
        int method = CalendarParser.parseCalendarMethod(calendar);
        TimeZone[] timeZones = {null};
        //append timezone
        components.forEach(new Consumer<ICalendar.Component>() {
            @Override
            public void accept(ICalendar.Component component) {
                if("VTIMEZONE".equalsIgnoreCase(component.getName())){
                    CalendarParser.parseCalendarTimezone(component, timeZones);
                }
            }
        });
        for(ICalendar.Component component : components){
            String componentName = component.getName();
            // A fresh list per component; organizer and attendees of one VEVENT are both parsed
            // into it.
            List<Attendee> attendeeList = Lists.newArrayList();
            if("VEVENT".equalsIgnoreCase(componentName)){
                EmailContent.Event event = new EmailContent.Event();
                if(timeZones[0] != null){
                    event.setTimezone(timeZones[0]);
                }
                EventParser.parseEventUid(component, event);
                EventParser.parseEventSequence(component, event);
                EventParser.parseEventRrule(component, event);
                EventParser.parseEventSummary(component, event);
                EventParser.parseEventOrganizer(component,attendeeList,event);
                EventParser.parseEventAttendee(component,attendeeList,event);
                event.setAttendees(attendeeList);
                EventParser.parseEventDtstamp(component, event);
                EventParser.parseEventDtstart(component, event);
                EventParser.parseEventDtEnd(component, event);
                EventParser.parseEventLocation(component, event);
                List<ICalendar.Component> alarmList = component.getComponents();
                List<Alarm> alarms = Lists.newArrayList();
                if(alarmList != null){
                    alarmList.forEach(new Consumer<ICalendar.Component>() {
                        @Override
                        public void accept(ICalendar.Component component) {
                            if("VALARM".equalsIgnoreCase(component.getName())){
                                Alarm alarm = new Alarm();
                                boolean[] keepAlarm = {true};
                                AlarmParser.parseAlarmAction(component,alarm,keepAlarm);
                                AlarmParser.parseAlarmTrigger(component,alarm,keepAlarm);
                                AlarmParser.parseAlarmDescription(component, alarm);
                                if(keepAlarm[0]){
                                    alarms.add(alarm);
                                }
                            }
                        }
                    });
                };
                event.setAlarms(alarms);
                event.setEventState(2);
                event.setMethod(method);
                eventList.add(event);
            }
        }
        if(eventList.size() == 0){
            return null;
        }
        // Only the first VEVENT is converted; later ones are parsed but not returned.
        EmailContent.Event event = eventList.get(0);
        InviteInfo inviteInfo = new InviteInfo();
        inviteInfo.setLocation(event.getLocation());
        inviteInfo.setStart(event.getDtStart());
        inviteInfo.setEnd(event.getDtEnd());
        inviteInfo.setOrganizer(event.getOrganizer());
        return parseToGraphEvent(event);
    }

    /**
     * Maps the parsed event onto a Graph ServerEvent with isOrganizer set to true;
     * GraphMeetingResponse resets it to false for an answered invitation. The attendees list
     * starts empty and gets a single entry, the organizer's address, only when the event's
     * attendee list is non-null; the parsed attendees themselves are not copied. Start and end go
     * through getDateTimeTimeZone, the location becomes the display name, and the organizer
     * becomes a Recipient.
     */
    private static ServerEvent parseToGraphEvent(EmailContent.Event event){
        ServerEvent serverEvent = new ServerEvent();
        serverEvent.attendees = new ArrayList<>();
        if(event.getAttendees() != null){
            EmailAddress organizer = new EmailAddress();
            organizer.address = event.getOrganizer();
            com.microsoft.graph.models.extensions.Attendee attendee = new com.microsoft.graph.models.extensions.Attendee();
            attendee.emailAddress = organizer;
            serverEvent.attendees.add(attendee);
        }
        boolean isAllDay = event.getAllDay() == 1;
        serverEvent.start = getDateTimeTimeZone(isAllDay,event.getDtStart());
        serverEvent.end = getDateTimeTimeZone(isAllDay,event.getDtEnd());
        serverEvent.isAllDay = isAllDay;
        serverEvent.isOrganizer = true;
        Location location = new Location();
        location.displayName = event.getLocation();
        serverEvent.location = location;
        EmailAddress organizer = new EmailAddress();
        organizer.address = event.getOrganizer();
        Recipient recipient = new Recipient();
        recipient.emailAddress = organizer;
        serverEvent.organizer = recipient;
        return serverEvent;
    }

    /**
     * Formats epoch milliseconds as a UTC date-time followed by seven fractional zero digits.
     * Example: 0 gives 1970-01-01T00:00:00.0000000, and 86400000 gives
     * 1970-01-02T00:00:00.0000000. Both branches set the zone to UTC, so isAllDay does not change
     * the result.
     */
    private static DateTimeTimeZone getDateTimeTimeZone(boolean isAllDay,long time){
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String dateTime = sdf.format(date);
        String ms = ".0000000";
        dateTime = dateTime+ms;
        DateTimeTimeZone dateTimeTimeZone = new DateTimeTimeZone();
        dateTimeTimeZone.dateTime = dateTime;
        if(isAllDay){
            dateTimeTimeZone.timeZone = "UTC";
        } else {
            dateTimeTimeZone.timeZone = "UTC";
        }
        return dateTimeTimeZone;
    }

    /**
     * Chooses the plain new-mail API when the attachment list is empty and the attachment-capable
     * one otherwise. The list must be non-null, which getApi ensures.
     */
    private static BaseSendApi handlerNewMail(Context context,
            com.microsoft.graph.models.extensions.Message graphMsg,
            List<FileAttachmentExtra> atts, MsAccount msAccount) {
        if(atts.size() == 0){
            Ms365LogUtils.d("use SimpleSendMailApi");
            SimpleSendNewMailApi api = new SimpleSendNewMailApi(context, msAccount, graphMsg, atts);
            return  api;
        } else {
            Ms365LogUtils.d("use SendMailWithAttachmentApi");
            SendNewMailWithAttachmentApi api =  new SendNewMailWithAttachmentApi(context, msAccount, graphMsg, atts);
            return api;
        }
    }

    /**
     * Classifies msg for getApi. Any non-empty meeting info makes it an invite, whatever its flags
     * are. Otherwise the reply and forward flags decide: neither or both set gives new mail, only
     * reply gives TYPE_REPLAY, and only forward gives TYPE_fORWARD. Example: flags carrying both
     * the reply and forward bits return 1.
     */
    public static int getType(Context context,EmailContent.Message msg) {
        String meetingInfo = msg.mMeetingInfo;
        if(!TextUtils.isEmpty(meetingInfo)){
            return TYPE_INVITE;
        }
        int flags = msg.mFlags;
        // bit 0: reply, bit 1: forward
        boolean isReply = (flags & EmailContent.Message.FLAG_TYPE_REPLY) != 0?true:false;
        boolean isForward = (flags & EmailContent.Message.FLAG_TYPE_FORWARD) != 0?true:false;
        if(!isReply && !isForward){
            return TYPE_NEW_MAIL;
        }
        if(isReply && isForward){
            return TYPE_NEW_MAIL;
        }
        if(isReply){
            return TYPE_REPLAY;
        }
        if(isForward){
            return TYPE_fORWARD;
        }
        if(CollectionUtils.isEmpty(msg.mEvents)
                && CollectionUtils.isEmpty(msg.mEventAttachments)
                && !TextUtils.isEmpty(msg.mMeetingInfo)){
        }
        return TYPE_NEW_MAIL;
    }

    /**
     * Builds the forward data when the source message is known on the server; either source id
     * being null gives null. A source attachment with a location and no content id is marked for
     * removal from the server copy unless an outgoing attachment has the same location, compared
     * ignoring case. Outgoing attachments without a location are local additions to upload.
     * Example: source attachments at L1 and L2, with outgoing ones at L1 plus a new local file,
     * put L2 on the delete list and the new file on the upload list.
     */
    static SendInfo getForwardSendInfo(Context context, EmailContent.Message msg){
        List<EmailContent.Attachment> attachments = Arrays.asList(EmailContent.Attachment.restoreAttachmentsWithMessageId(context,msg.mId));
        OriginalMessageInfo originMessageInfo = getOriginMsgInfo(context, msg);
        String originMessageServerId = originMessageInfo.getOriginMessageServerId();
        String originalMailboxServerId = originMessageInfo.getOriginalMailboxServerId();
        long originMessageLocalId = originMessageInfo.getOriginMessageLocalId();
        if(originMessageServerId == null || originalMailboxServerId == null){
            return null;
        }
        List<EmailContent.Attachment> originAttachments = Arrays.asList(EmailContent.Attachment.restoreAttachmentsWithMessageId(context, originMessageLocalId));
        ArrayList<EmailContent.Attachment> needToDeleteOriginalAtts = new ArrayList<>();
        for(EmailContent.Attachment att : originAttachments){
            // An attachment without a location has nothing to remove on the server.
            if(TextUtils.isEmpty(att.mLocation) ){
                continue;
            }
            boolean exist = false;
            // Attachments with a content id are skipped and never marked for removal.
            if(!TextUtils.isEmpty(att.mContentId)){
                continue;
            }
            for(EmailContent.Attachment outAtt : attachments){
                if(att.mLocation.equalsIgnoreCase(outAtt.mLocation)){
                   exist = true;
                   break;
                }
            }
            if(!exist){
                needToDeleteOriginalAtts.add(att);
            }
        }
        ArrayList<EmailContent.Attachment> localInsertAtts = new ArrayList<>();
        for(EmailContent.Attachment a : attachments){
            // Null entries in the outgoing list are skipped.
            if(a==null){
                continue;
            }
            if(TextUtils.isEmpty(a.mLocation)){
                localInsertAtts.add(a);
            }
        }
        SendInfo sendInfo = new SendInfo();
        sendInfo.setNeedToDeleteOriginalServerAtts(parseAttachments(needToDeleteOriginalAtts));
        sendInfo.setRequiredUploadAtts(parseAttachments(localInsertAtts));
        sendInfo.setOriginServerId(originMessageServerId);
        return sendInfo;
    }

    /**
     * Returns the preset originalMessageInfo when msg carries one. Otherwise it reads
     * sourceMessageKey from the body row of msg, then the source message's syncServerId and
     * mailboxKey, then that mailbox's serverId. When no source key is stored, the result has local
     * id 0 and null server ids, which getForwardSendInfo treats as unknown. A missing message or
     * mailbox row keeps the ids found so far and leaves the rest null.
     */
    public static OriginalMessageInfo getOriginMsgInfo(Context context, EmailContent.Message msg) {
        if(msg.originalMessageInfo != null){
            return msg.originalMessageInfo;
        }
        long messageId = msg.mId;
        String[] referenceMessageColumns = Utility.getRowColumns(context, EmailContent.Body.CONTENT_URI, new String[]{"sourceMessageKey"}, "messageKey=?",
                new String[]{Long.toString(messageId)});
        String referenceMessageServerId = null;
        String referenceMessageMailboxServerId = null;
        long originMsgKey = 0L;
        if(referenceMessageColumns!=null && referenceMessageColumns[0] != null){
            originMsgKey = Long.parseLong(referenceMessageColumns[0]);
            String[] messageColumns = Utility.getRowColumns(context, EmailContent.Message.CONTENT_URI, originMsgKey,
                    "syncServerId", "mailboxKey", "protocolSearchInfo");
            if(messageColumns != null){
                referenceMessageServerId = messageColumns[0];
                long mailboxKey = Long.parseLong(messageColumns[1]);
                String[] mailboxColumns = Utility.getRowColumns(context, Mailbox.CONTENT_URI, mailboxKey,
                        "serverId");
                if(mailboxColumns != null){
                    referenceMessageMailboxServerId = mailboxColumns[0];
                }
            }
        }
        return new OriginalMessageInfo(originMsgKey,referenceMessageServerId,referenceMessageMailboxServerId);
    }

    /**
     * Converts each local attachment through SendHelper into a FileAttachmentExtra, keeping order
     * and count. A null list gives null, and an empty list gives an empty one.
     */
    public static ArrayList<FileAttachmentExtra> parseAttachments(ArrayList<EmailContent.Attachment> attachments){
        if(attachments == null){
            return null;
        }
        ArrayList<FileAttachmentExtra> fileAttachmentExtras = new ArrayList<>();
        for(EmailContent.Attachment msgAtt : attachments){
            FileAttachmentExtra fileAtt = SendHelper.parseFileAttachmentFromLocalAttachment(msgAtt);
            fileAttachmentExtras.add(fileAtt);
        }
        return fileAttachmentExtras;
    }

}
