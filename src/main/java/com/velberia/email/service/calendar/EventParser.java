/*
 * Copies the properties of a parsed iCalendar VEVENT component into an EmailContent.Event and into
 * a caller-supplied list of Attendee rows. Each public parse method fetches every property of one
 * name and returns early when there are none. Otherwise it writes each non-empty value onto the
 * event, so when a property repeats, the last usable value wins. DTSTART and DTEND go through
 * getGmtTimeInMillis, which resolves a TZID parameter via findTzId using event.getTimezone(), so
 * the event's time zone should be set before those two are parsed. Attendee and organizer rows
 * copy event.getUid() when they are built, so parseEventUid should run first for them to carry the
 * uid.
 */
package com.velberia.email.service.calendar;

import android.text.TextUtils;

import com.android.calendarcommon2.ICalendar;
import com.android.emailcommon.provider.Attendee;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Observance;
import com.android.emailcommon.provider.TimeZone;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.google.common.base.Strings;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Only static methods and upper-case string constants; the switch statements upper-case their
 * input so that these constants match case-insensitively.
 */
public class EventParser {

  public final static String DTSTART = "DTSTART";
  public final static String DTEND = "DTEND";
  public final static String LOCATION = "LOCATION";
  /**
   * Read only by getGmtTimeInMillis, to find the time zone parameter on a date-time property.
   */
  private final static String TZID = "TZID";
  public final static String STANDARD = "STANDARD";

  public final static String UID = "UID";
  public final static String SEQUENCE = "SEQUENCE";

  public final static String DTSTAMP = "DTSTAMP";
  public final static String SUMMARY = "SUMMARY";
  public final static String RRULE = "RRULE";
  public final static String ATTENDEE = "ATTENDEE";
  public final static String ORGANIZER = "ORGANIZER";
  public final static String CN = "CN";
  public final static String NON_PARTICIPANT = "NON-PARTICIPANT";
  public final static String OPT_PARTICIPANT = "OPT-PARTICIPANT";
  public final static String REQ_PARTICIPANT = "REQ-PARTICIPANT";

  public final static String CHAIR = "CHAIR";
  public final static String RELTYPE = "RELTYPE";
  public final static String ROLE = "ROLE";
  public final static String DELEGATED = "DELEGATED";
  public final static String TENTATIVE = "TENTATIVE";
  public final static String ACCEPTED = "ACCEPTED";
  public final static String NEEDS_ACTION = "NEEDS-ACTION";
  public final static String DECLINED = "DECLINED";
  public final static String PARTSTAT = "PARTSTAT";
  public final static String CUTYPE = "CUTYPE";

  /**
   * Builds one Attendee per ATTENDEE property and appends it to attendeeList. Its parameters are
   * read first, but the row is dropped if the property value is empty. A null property list leaves
   * attendeeList unchanged.
   */
  public static void parseEventAttendee(ICalendar.Component vEvent, List<Attendee> attendeeList, EmailContent.Event event) {
    List<ICalendar.Property> attendees = vEvent.getProperties(ATTENDEE);
    if (attendees == null)
      return;
    attendees.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property theAttendee) {
        Attendee attendee = new Attendee();
        Collection<String> parameterNames = theAttendee.getParameterNames();
        // Every parameter name is visited, so if a name appears twice, the later handling
        // overwrites what the earlier one set on the attendee.
        for (String parameter : parameterNames) {
          if (TextUtils.isEmpty(parameter))
            continue;
          // Only the first parameter under each name is used; a name with no parameter object is
          // skipped.
          ICalendar.Parameter firstParameter = theAttendee.getFirstParameter(parameter);
          if (firstParameter == null) {
            // Invalid parameter
            LogUtils.w(LogUtils.TAG, "invalid parameter: ", new Object[0]);
            continue;
          }
          // Parameter names are upper-cased before matching, and parameter values are upper-cased
          // as well before they are compared.
          switch (parameter.toUpperCase()) {
            case CN:
              ICalendar.Parameter cn = theAttendee.getFirstParameter(parameter);
              if (cn != null) {
                attendee.setName(cn.value);
              }
              break;
            case ROLE:
              // ROLE maps to a numeric type in parseAttendeeType; for example REQ-PARTICIPANT
              // gives 1.
              attendee.setType(parseAttendeeType(theAttendee, parameter));
              break;
            case RELTYPE:
              LogUtils.w(LogUtils.TAG, RELTYPE + " is not supported!", new Object[0]);
              //嵌套日历关系,不做支持
              break;
            case PARTSTAT:
              // PARTSTAT maps to a numeric status in parseAttendeePartStat; for example ACCEPTED
              // gives 1.
              attendee.setStatus(parseAttendeePartStat(theAttendee, parameter));
              break;
            case CUTYPE:
              //与会者类型,不做支持
              LogUtils.w(LogUtils.TAG, CUTYPE + " is not supported!", new Object[0]);
              break;
            default:
              //除以上不支持的parameter外,剩余未识别到的参数
              LogUtils.w(LogUtils.TAG, " is not supported!", new Object[0]);
          }
        }
        String value = theAttendee.getValue();
        if (TextUtils.isEmpty(value))
          return;
        int index = value.lastIndexOf(':');
        if(index!=-1&&value.length()>index+1){
          value=value.substring(index+1);
        }
        // 1 = attendee
        attendee.setRelationship(1);
        attendee.setEmail(value);
        // Takes the uid the event holds at this moment; it is not updated if the uid is set later.
        attendee.setEventUid(event.getUid());
        LogUtils.d(LogUtils.TAG, attendee.toString(), new Object[0]);
        attendeeList.add(attendee);
      }
    });
  }

  /**
   * Adds one organizer row per ORGANIZER property with a non-empty value, and also writes that
   * address to the event. With several organizers, every one gets a row but the event keeps only
   * the last address.
   */
  public static void parseEventOrganizer(ICalendar.Component vEvent, List<Attendee> attendeeList, EmailContent.Event event) {
    List<ICalendar.Property> organizers = vEvent.getProperties(ORGANIZER);
    if (organizers == null)
      return;

    organizers.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property theOrganizer) {
        // Unlike attendees, an empty value is rejected before any parameters are read.
        String value = theOrganizer.getValue();
        if (TextUtils.isEmpty(value))
          return;

        Attendee attendee = new Attendee();
        Collection<String> parameterNames = theOrganizer.getParameterNames();
        for (String parameter : parameterNames) {
          if (TextUtils.isEmpty(parameter))
            continue;
          ICalendar.Parameter firstParameter = theOrganizer.getFirstParameter(parameter);
          if (firstParameter == null) {
            // Invalid parameter
            LogUtils.w(LogUtils.TAG, "invalid parameter: ", new Object[0]);
            continue;
          }
          // Only CN is applied here; CUTYPE is logged and any other parameter is ignored without a
          // log line.
          switch (parameter.toUpperCase()) {
            case CN:
              ICalendar.Parameter cn = theOrganizer.getFirstParameter(parameter);
              if (cn != null) {
                attendee.setName(cn.value);
              }
              break;
            case CUTYPE:
              //与会者类型,不做支持
              LogUtils.w(LogUtils.TAG, CUTYPE + " is not supported!", new Object[0]);
              break;
          }
        }

        int index = value.lastIndexOf(':');
        if(index!=-1&&value.length()>index+1){
          value=value.substring(index+1);
        }
        event.setOrganizer(value);
        attendee.setEventUid(event.getUid());
        // 2 = organizer
        attendee.setRelationship(2);
        attendee.setEmail(value);
        // Organizer rows always get status 0 and type 1, whatever PARTSTAT or ROLE the property
        // carries.
        attendee.setStatus(0);
        attendee.setType(1);
        attendeeList.add(attendee);
      }
    });
  }

  /**
   * Stores the summary text as given; an empty SUMMARY leaves any earlier value in place.
   */
  public static void parseEventSummary(ICalendar.Component vEvent, EmailContent.Event event) {
    List<ICalendar.Property> summarys = vEvent.getProperties(SUMMARY);
    if (summarys == null)
      return;

    summarys.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property theSummary) {
        String value = theSummary.getValue();
        if (TextUtils.isEmpty(value))
          return;
        event.setSummary(value);
      }
    });
  }

  /**
   * Stores the recurrence rule as raw text without parsing it.
   */
  public static void parseEventRrule(ICalendar.Component vEvent, EmailContent.Event event) {
    List<ICalendar.Property> rrules = vEvent.getProperties(RRULE);
    if (rrules == null)
      return;

    rrules.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property rrule) {
        String value = rrule.getValue();
        if (TextUtils.isEmpty(value))
          return;
        event.setRrule(value);
      }
    });
  }

  /**
   * An empty SEQUENCE is logged and leaves the event unchanged. A non-numeric value such as "abc"
   * makes parseInt throw, and the catch leaves the sequence at 0.
   */
  public static void parseEventSequence(ICalendar.Component vEvent, EmailContent.Event event) {
    List<ICalendar.Property> sequences = vEvent.getProperties(SEQUENCE);
    if (sequences == null)
      return;

    sequences.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property sequence) {
        String value = sequence.getValue();
        if (TextUtils.isEmpty(value)) {
          LogUtils.w(LogUtils.TAG, "SEQUENCE is missing", new Object[0]);
          return;
        }
        int sequenceNumber = 0;
        try {
          sequenceNumber = Integer.parseInt(value);
        } catch (Exception e) {
          e.printStackTrace();
        }
        event.setSequence(sequenceNumber);
      }
    });
  }

  /**
   * An empty UID is logged and skipped, so the event keeps whatever uid it held before.
   */
  public static void parseEventUid(ICalendar.Component vEvent, EmailContent.Event event) {
    List<ICalendar.Property> uids = vEvent.getProperties(UID);
    if (uids == null)
      return;
    uids.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property uid) {
        String value = uid.getValue();
        if (TextUtils.isEmpty(value)) {
          LogUtils.w(LogUtils.TAG, "UID is missing", new Object[0]);
          return;
        }
        event.setUid(value);
      }
    });
  }
/*NEEDS-ACTION*/private static final int ATTENDEE_STATUS_NONE=3;

  /**
   * Maps the first parameter's value, compared upper-case, to a status number. DELEGATED gives 0,
   * ACCEPTED 1, DECLINED 2 and TENTATIVE 4. NEEDS-ACTION and any unrecognised value fall through
   * to ATTENDEE_STATUS_NONE, which is 3. For example "tentative" becomes "TENTATIVE" and returns
   * 4.
   */
  private static int parseAttendeePartStat(ICalendar.Property theAttendee, String parameter) {
    ICalendar.Parameter partParam = theAttendee.getFirstParameter(parameter);
    int status = ATTENDEE_STATUS_NONE;
    if (partParam != null) {
      switch (partParam.value.toUpperCase()) {
        case DELEGATED:
          status = 0;
          break;
        case TENTATIVE:
          status = 4;
          break;
        case ACCEPTED:
          status = 1;
          break;
        case DECLINED:
          status = 2;
          break;
        case NEEDS_ACTION:
          break;
      }
    } else {
      // no partstat parameter
      LogUtils.w(LogUtils.TAG, "ROLE is missing!", new Object[0]);
    }
    return status;
  }

  /**
   * Maps the first parameter's value, compared upper-case, to a type number. REQ-PARTICIPANT gives
   * 1 and OPT-PARTICIPANT gives 2. CHAIR, NON-PARTICIPANT and any unrecognised value all give 0.
   */
  private static int parseAttendeeType(ICalendar.Property theAttendee, String parameter) {
    int type = 0;
    ICalendar.Parameter roleParam = theAttendee.getFirstParameter(parameter);
    if (roleParam != null) {
      switch (roleParam.value.toUpperCase()) {
        case CHAIR:
          type = 0;
          break;
        case REQ_PARTICIPANT:
          type = 1;
          break;
        case OPT_PARTICIPANT:
          type = 2;
          break;
        case NON_PARTICIPANT:
          type = 0;
          break;
      }
    } else {
      // no role parameter
      LogUtils.w(LogUtils.TAG, "ROLE is missing!", new Object[0]);
    }
    return type;
  }

  /**
   * Converts each DTEND to epoch milliseconds using the event's current time zone. Unlike DTSTART,
   * the value is not checked for emptiness before conversion.
   */
  public static void parseEventDtEnd(ICalendar.Component vEvent, final EmailContent.Event event) {
    List<ICalendar.Property> dtEndList = vEvent.getProperties(DTEND);
    if (dtEndList == null)
      return;
    dtEndList.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property dtEnd) {
        if(dtEnd==null)return;
        long dtendTimeStamp = getGmtTimeInMillis(dtEnd,event.getTimezone());
        event.setDtEnd(dtendTimeStamp);
      }
    });

  }

  /**
   * For each DTSTART with a non-empty value, sets the all-day flag from the value's length and
   * then the start time in epoch milliseconds.
   */
  public static void parseEventDtstart(ICalendar.Component vEvent, final EmailContent.Event event) {
    List<ICalendar.Property> dtstartList = vEvent.getProperties(DTSTART);
    if (dtstartList == null)
      return;
    dtstartList.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property dtstart) {
        String value = dtstart.getValue();
        if(TextUtils.isEmpty(value))return;
        // a date-only value (yyyyMMdd) marks an all-day event
        event.setAllDay(value.length()==8?1:0);
        // The all-day flag does not change how the time is converted; an eight-character value
        // goes through the same getGmtTimeInMillis path as a full date-time.
        long dtstartTimeStamp = getGmtTimeInMillis(dtstart, event.getTimezone());
        event.setDtStart(dtstartTimeStamp);
      }
    });
  }

  /**
   * Keeps DTSTAMP as its raw string; it is not converted to milliseconds like DTSTART and DTEND.
   */
  public static void parseEventDtstamp(ICalendar.Component vEvent, EmailContent.Event event) {
    List<ICalendar.Property> dtstamps = vEvent.getProperties(DTSTAMP);
    if (dtstamps == null)
      return;

    dtstamps.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property dtstamp) {
        String value = dtstamp.getValue();
        if (TextUtils.isEmpty(value)) {
          LogUtils.w(LogUtils.TAG, "DTSTAMP is missing", new Object[0]);
          return;
        }
        event.setDtstamp(value);
      }
    });
  }

  /**
   * 根据待转化tzid从已有的时区列表中推断出合适的时区, 转化为TimeZone-->GMT+offset
   *
   * @param tzid     原TZID
   * @param timeZone VTIMEZONE组件转化得到的时区对象
   * @return 转化后的TimeZone id
   */
  public static String findTzId(String tzid, TimeZone timeZone) {
    // A null tzid yields "", the same result as an unresolvable one.
    if (tzid == null)
      return "";
    // Matches tzid case-insensitively against the JVM's zone ids and returns the system spelling.
    // For example, "europe/paris" yields "Europe/Paris".
    String[] ids = java.util.TimeZone.getAvailableIDs();
    String res = "";
    if (ids != null) {
      //find Zone from system defined by TZID
      for (String id : ids) {
        if (Strings.nullToEmpty(id).equalsIgnoreCase(tzid)) {
          res = id;
          break;
        }
      }
    }
    // Fallback for ids the system does not know: build a "GMT" offset id from the VTIMEZONE data
    // instead.
    if (TextUtils.isEmpty(res)) {
      //use offset instead of tzid
      if (tzid == null || TextUtils.isEmpty(tzid)) {
        return res;
      }
      if (timeZone == null)
        return res;
      // If timeZone or its observance list is null, or no observance is named STANDARD, the result
      // stays "".
      List<Observance> observances = timeZone.getObservances();
      if (observances == null)
        return res;
      // Only the first STANDARD observance is used. Its TZOFFSETTO (the standard offset) is
      // appended as is, for example "+0100" gives "GMT+0100".
      for (Observance observance : observances) {
        if (STANDARD.equalsIgnoreCase(observance.getName())) {
          res = "GMT" + observance.getTzOffsetTo();
          break;
        }
      }
    }
    return res;
  }

  /**
   * get GMT time in millis
   *
   * @param dateTimeProperty ICal property
   */
  private static long getGmtTimeInMillis(ICalendar.Property dateTimeProperty, TimeZone timeZone) {
    // Without a TZID parameter the id stays "", and parseDateTimeToCalendar receives that empty
    // id.
    String tzId = "";
    ICalendar.Parameter dtstartParam = dateTimeProperty.getFirstParameter(TZID);
    if (dtstartParam != null) {
      tzId = findTzId(dtstartParam.value, timeZone);
    }
    // The Calendar produced for the value and resolved zone id supplies the returned epoch
    // milliseconds.
    Calendar dtstartCalendar = Utility.parseDateTimeToCalendar(dateTimeProperty.getValue(), tzId);
    return dtstartCalendar.getTimeInMillis();
  }

  /**
   * Copies each non-empty LOCATION value onto the event, so the last non-empty one is kept.
   */
  public static void parseEventLocation(ICalendar.Component vEvent, final EmailContent.Event event) {
    List<ICalendar.Property> locationList = vEvent.getProperties(LOCATION);
    if (locationList == null)
      return;
    locationList.forEach(new Consumer<ICalendar.Property>() {
      @Override
      public void accept(ICalendar.Property location) {
        if(location==null)return;
        if(TextUtils.isEmpty(location.getValue()))return;
        event.setLocation(location.getValue());
      }
    });
  }

}
