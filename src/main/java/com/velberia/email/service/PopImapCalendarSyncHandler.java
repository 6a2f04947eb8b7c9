/*
 * Turns iCalendar text from an email into Event objects, copies them into the device calendar, and
 * returns a packed summary of the meeting. parse builds the events into bodyFieldData and hands
 * them to addEventToSystemCalendar. That method checks the AccountManager account, calendar
 * permission and calendar id before addToCalendar runs. For each event, whichOperator compares it
 * by UID with what the calendar already holds. From the message method and the sequence numbers it
 * picks add, update, delete-and-add, mark-as-parsed or nothing. addNotParsedEventToSystemCalendar
 * runs the same calendar path for the events EventFinder collects for an account.
 */
package com.velberia.email.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.calendarcommon2.ICalendar;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Alarm;
import com.android.emailcommon.provider.Attendee;
import com.android.emailcommon.provider.EmailContent.Event;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.TimeZone;
import com.google.common.collect.Lists;
import com.android.email.EmailApplication;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.service.calendar.AlarmParser;
import com.velberia.email.service.calendar.CalendarParser;
import com.velberia.email.service.calendar.EventFinder;
import com.velberia.email.service.calendar.EventParser;
import com.velberia.email.service.calendar.EventUpdater;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.utility.ConversionUtilities;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.log.utils.LogUtils;
import com.google.common.base.Strings;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import java.util.List;
import java.util.function.Consumer;

public class PopImapCalendarSyncHandler {
    public static final String TAG = "IMAP_CALENDAR";
    public static final String GMT = "GMT";

    /**
     * Returns null for empty or unparseable text, missing components, or an exception before the
     * event list exists. Otherwise it returns the PackedString from buildMeetingInfo, whether or
     * not the events reached the system calendar.
     */
    public static String parse(String text, final ConversionUtilities.BodyFieldData bodyFieldData,
                               final long accountKey, final long mailboxKey) {
        if(TextUtils.isEmpty(text)) {
            LogUtils.w(LogUtils.TAG, "calendar text is empty!");
            return null;
        }

        try {
            final ICalendar.Component root = ICalendar.parseCalendar(text);
            if (null == root) {
                LogUtils.w(LogUtils.TAG, "Invalid calendar");
                return null;
            }
            // Read once from the root and stamped on every event built below.
            final int finalMethod = CalendarParser.parseCalendarMethod(root);
            List<ICalendar.Component> components = root.getComponents();
            if (components != null) {
                bodyFieldData.events = Lists.newArrayList();
                // One-element array so the anonymous consumer can assign the timezone. The first
                // pass fills it before any VEVENT is read, so events get it even when the
                // VTIMEZONE comes after them in the text.
                final TimeZone[] timezone = {null};
                components.forEach(new Consumer<ICalendar.Component>() {
                    @Override
                    public void accept(ICalendar.Component component) {
                        final String name = component.getName();
                        if("VTIMEZONE".equalsIgnoreCase(name)) {
                            CalendarParser.parseCalendarTimezone(component, timezone);
                        }
                    }
                });
                components.forEach(new Consumer<ICalendar.Component>() {
                    @Override
                    public void accept(ICalendar.Component component) {
                        final String name = component.getName();
                        // A fresh list per component; the organizer is parsed into it before the
                        // attendees, and the whole list becomes the event's attendees.
                        final List<Attendee> attendees = Lists.newArrayList();
                        if("VEVENT".equalsIgnoreCase(name)) {
                            final Event event = new Event();
                            if(timezone[0] != null) {
                                event.setTimezone(timezone[0]);
                            }
                            EventParser.parseEventUid(component, event);
                            EventParser.parseEventSequence(component, event);
                            EventParser.parseEventRrule(component, event);
                            EventParser.parseEventSummary(component, event);
                            EventParser.parseEventOrganizer(component, attendees, event);
                            EventParser.parseEventAttendee(component, attendees, event);
                            event.setAttendees(attendees);
                            EventParser.parseEventDtstamp(component, event);
                            EventParser.parseEventDtstart(component, event);
                            EventParser.parseEventDtEnd(component, event);
                            EventParser.parseEventLocation(component, event);
                            final List<Alarm> alarms = Lists.newArrayList();
                            List<ICalendar.Component> subcomponents = component.getComponents();
                            if (subcomponents != null) {
                                subcomponents.forEach(new Consumer<ICalendar.Component>() {
                                    @Override
                                    public void accept(ICalendar.Component subcomponent) {
                                        final String subName = subcomponent.getName();
                                        if("VALARM".equalsIgnoreCase(subName)) {
                                            final Alarm alarm = new Alarm();
                                            // Action and trigger parsing may clear this flag. An
                                            // alarm is kept only if both leave it true; the
                                            // description never rejects it.
                                            final boolean[] valid = {true};
                                            AlarmParser.parseAlarmAction(subcomponent, alarm, valid);
                                            AlarmParser.parseAlarmTrigger(subcomponent, alarm, valid);
                                            AlarmParser.parseAlarmDescription(subcomponent, alarm);
                                            if(valid[0]) {
                                                alarms.add(alarm);
                                            }
                                        }
                                    }
                                });
                            }
                            event.setAlarms(alarms);
                            event.setEventState(2);
                            event.setMethod(finalMethod);
                            bodyFieldData.events.add(event);
                        }
                    }
                });
            }
            LogUtils.d(LogUtils.TAG, "calendar: " + root);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also covers an exception thrown before the list was created. A failure after that point
        // leaves the events already added in the list.
        if(bodyFieldData.events == null) {
            LogUtils.w(LogUtils.TAG, "can't find calendar event info");
            return null;
        }

        EmailApplication application = EmailApplication.getInstance();
        Account account = Account.restoreAccountWithId(application, accountKey);
        if(account != null) {
            // Events go to the system calendar only when the calendar account type is not
            // "com.android.exchange". A missing account skips that step, but the meeting info is
            // still returned.
            String type = CalendarUtilities.getAccountTypeOfCalendar(application, account);
            if("com.android.exchange".equalsIgnoreCase(type)) {
                LogUtils.d(TAG, "The system account type is " + type +
                        ",cannot addEventToSystemCalendar!");
            } else {
                LogUtils.d(TAG, "The system account type is " + type +
                        ",addEventToSystemCalendar!");
                addEventToSystemCalendar(bodyFieldData.events, accountKey, mailboxKey);
            }
        } else {
            LogUtils.d(TAG, "account is null! accountKey is"+accountKey);
        }
        PackedString.Builder builder = buildMeetingInfo(bodyFieldData);
        return builder.toString();
    }

    /**
     * Every event writes the same keys into one shared builder. All-day events (getAllDay() == 1)
     * pass false to the date formatter for DTSTART and DTEND, and other events pass true; DTSTAMP
     * always passes true. A null location becomes an empty string.
     */
    private static PackedString.Builder buildMeetingInfo(final ConversionUtilities.BodyFieldData bodyFieldData) {
        final PackedString.Builder builder = new PackedString.Builder();
        bodyFieldData.events.forEach(new Consumer<Event>() {
            @Override
            public void accept(Event event) {
                builder.put("DTSTAMP",
                CalendarUtilities.millisToUTCDateTime(event.dtstamp, true));
                boolean isTimeFormat = event.getAllDay() != 1;
                builder.put("DTSTART",
                CalendarUtilities.millisToUTCDateTime(event.getDtStart(), isTimeFormat));
                builder.put("DTEND",
                CalendarUtilities.millisToUTCDateTime(event.getDtEnd(), isTimeFormat));
                builder.put("LOC", Strings.nullToEmpty(event.getLocation()));
                builder.put("ALLDAY", event.getAllDay() == 1 ? "1" : "0");
                builder.put("ORGMAIL", event.getOrganizer());
                builder.put("TITLE", event.getSummary());
                builder.put("UID", event.getUid());
            }
        });
        return builder;
    }

    /**
     * Returns true, and broadcasts the toast status, only when calendar write permission is
     * missing; callers stop when it returns true.
     */
    public static boolean sendCalendarPermissionRequest(Context context, android.accounts.Account account,
                                                  long accountKey) {
        boolean isRequest = false;
        if(!PermissionUtil.checkCalendarWritePermissionOpen(context)) {
            isRequest = true;
            // 179: calendar permission toast bar event
            ToastHelper.sendToastBarStatusBroadcast(false, 179, accountKey);
        }
        return isRequest;
    }

    /**
     * Never returns null: an invalid context gives an empty list, and a failure gives the events
     * gathered before it. Each found event then gets its timezone, alarms and attendees filled in.
     */
    private static List<Event> findNotParsedEvent(Context context, final long accountKey) {
        final List<Event> events = Lists.newArrayList();
        if(context == null) {
            LogUtils.w(LogUtils.TAG, "Invalid context");
            return events;
        }

        try {
            EventFinder.findAndUpdateEvent(context, events, accountKey);

            for (Event event : events) {
                EventFinder.findAndUpdateTimeZone(context, event);
                EventFinder.findAndUpdateAlarm(context, event);
                EventFinder.findAndUpdateAttendee(context, event);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Needs both READ_CALENDAR and WRITE_CALENDAR. The calendar is created or looked up first, so
     * a missing account, mailbox or calendar stops the run before any events are searched.
     */
    public static void addNotParsedEventToSystemCalendar(Context context, long accountKey,
                                                         long mailboxKey) {
        if(context.checkSelfPermission(Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            long calendarId = createCalendarIfNeeded(context, accountKey, mailboxKey);
            if(calendarId == -1) {
                LogUtils.w(LogUtils.TAG, "Invalid calendar Id");
                return;
            }

            final List<Event> events = findNotParsedEvent(context, accountKey);
            if(events != null && !events.isEmpty()) {
                addEventToSystemCalendar(events, accountKey, mailboxKey);
            } else {
                LogUtils.w(LogUtils.TAG, "No not parsed calendar!");
            }
        } else {
            LogUtils.w(LogUtils.TAG, "No READ_CALENDAR or WRITE_CALENDAR permission!");
        }
    }

    /**
     * Returns the id from getOrCreateCalendar, or -1 when the account or mailbox cannot be
     * restored or the id is zero or negative.
     */
    private static long createCalendarIfNeeded(Context context, long accountKey, long mailboxKey) {
        Account account = Account.restoreAccountWithId(context, accountKey);
        if(account == null) {
            LogUtils.w(LogUtils.TAG, "account or mailbox is invalid");
            return -1;
        }
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxKey);
        if(mailbox == null) {
            LogUtils.w(LogUtils.TAG, "mailbox is invalid!");
            return -1;
        }
        final Context appContext = EmailApplication.getInstance().getApplicationContext();
        long calendarId = CalendarUtilities.getOrCreateCalendar(appContext, account, mailbox);
        if(calendarId <= 0) {
            LogUtils.w(LogUtils.TAG, "calendar id is invalid!");
            return -1;
        }
        return calendarId;
    }

    /**
     * Every failure is logged or swallowed. The calendar id is looked up again here; a -1 from
     * createCalendarIfNeeded is passed on and rejected by the id check in addToCalendar.
     */
    private static void addEventToSystemCalendar(List<Event> events, long accountKey,
                                                 long mailboxKey) {
        try {
            if(events == null) {
                LogUtils.w(LogUtils.TAG, "no event is associated with body");
                return;
            }
            if(events.isEmpty()) {
                LogUtils.w(LogUtils.TAG, "event list is empty!");
                return;
            }

            final Context appContext = EmailApplication.getInstance().getApplicationContext();
            final android.accounts.Account account = Utils.getAccountManagerAccount(appContext,
                    accountKey);

            if(null == account) {
                LogUtils.w(LogUtils.TAG, "The system account is missing: "+accountKey);
                return;
            }
            // Only write permission is checked here, unlike addNotParsedEventToSystemCalendar,
            // which also requires read permission.
            if(sendCalendarPermissionRequest(EmailApplication.getInstance().getApplicationContext(),
                    account, accountKey)) {
                LogUtils.w(LogUtils.TAG, "There is no calendar permission!");
                return;
            }

            final Context ctx = EmailApplication.getInstance().getApplicationContext();
            long calendarId = createCalendarIfNeeded(ctx, accountKey, mailboxKey);
            addToCalendar(ctx, account, calendarId, events);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Operator 0 from whichOperator lands in the default branch and only logs. Case 3 removes the
     * stored event and then adds the incoming one.
     */
    public static void addToCalendar(Context context, android.accounts.Account account, long calendarId,
                                     List<Event> events) {
        if(context == null) {
            LogUtils.w(LogUtils.TAG, "add event with invalid context!");
            return;
        }
        if(calendarId <= 0) {
            LogUtils.w(LogUtils.TAG, "add event with invalid calendar id: "+calendarId);
            return;
        }
        if(events == null) {
            LogUtils.w(LogUtils.TAG, "there is not event!");
            return;
        }

        for(Event event: events) {
            final int operator  = whichOperator(context, event, calendarId);
            switch (operator) {
                case 1: // add
                    EventUpdater.addEvent(context, account, calendarId, event);
                    break;
                case 2: // update
                    EventUpdater.updateEvent(context, account, calendarId, event);
                    break;
                case 3: // delete and add again
                    EventUpdater.deleteEvent(context, calendarId, event);
                    EventUpdater.addEvent(context, account, calendarId, event);
                    break;
                case 4: // mark as parsed
                    EventUpdater.updateEventToParsed(context, event);
                    break;
                default:
                    LogUtils.w(LogUtils.TAG, "unknown operator: "+operator);
                    break;
            }
        }
    }
    public static int whichOperator(Context context, Event event, long calendarId) {
        int operator = 0;
        if(event == null) {
            return operator;
        }
        // Looks the event up by UID in the given calendar; a miss goes to forAbsentEvent and a hit
        // goes to forPresentEvent.
        final Event oldEvent = EventUpdater.findEvent(context, calendarId, event.getUid());
        if(oldEvent == null) {
            LogUtils.d(LogUtils.TAG, "no event: "+event.getUid()+" in system calendar");
            operator = forAbsentEvent(event);
        } else {
            operator = forPresentEvent(event, oldEvent);

        }
        return operator;
    }

    /**
     * Method 2 updates when the incoming sequence is at least the stored one, and otherwise only
     * marks the event parsed. Sequence 3 over a stored 2 gives 2 (update); sequence 1 over a
     * stored 2 gives 4. Method 5 gives 3 (delete and add) only for an equal or higher sequence,
     * else 0. Methods 1, 3, 4, 7, 8 and unknown values give 0.
     */
    private static int forPresentEvent(Event event, Event oldEvent) {
        int operator = 0;
        switch(event.getMethod()) {
            case 2:
                if(event.getSequence() >= oldEvent.getSequence()) {
                    operator = 2;
                } else {
                    operator = 4;
                }
                break;
            case 5:
                if(event.getSequence() >= oldEvent.getSequence()) {
                    operator = 3;
                }
                break;
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
                LogUtils.w(LogUtils.TAG, "forPresentEvent ignore the method: "+event.getMethod());
                break;
            default:
                LogUtils.w(LogUtils.TAG, "forPresentEvent unknown event method: "+event.getMethod());
                break;
        }
        return operator;
    }

    /**
     * With no stored copy, methods 2 and 5 both add the event; every other method gives 0, so
     * nothing is written.
     */
    private static int forAbsentEvent(Event event) {
        int operator = 0;
        switch (event.getMethod()) {
            case 2:
            case 5:
                operator = 1;
                break;
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
                LogUtils.w(LogUtils.TAG, "forAbsentEvent ignore the method: "+event.getMethod());
                break;
            default:
                LogUtils.w(LogUtils.TAG, "forAbsentEvent unknown event method: "+event.getMethod());
                break;
        }
        return operator;
    }

}
