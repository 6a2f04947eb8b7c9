/*
 * Builds an RRULE string from a Graph event's PatternedRecurrence, the reverse of the
 * RRULE-to-Graph mapping. getRecurrence turns the pattern type, week index, interval, weekday
 * list, day of month and month into the integer codes that CalendarUtilities.rruleFromRecurrence
 * takes, adds COUNT and UNTIL from the range, then appends a WKST part from the pattern's first
 * day of week. Parts the Graph recurrence leaves out are passed as -1, and an event with no
 * recurrence gives null.
 */
package com.velberia.graph.service.helper.event;

import com.android.exchange.utility.CalendarUtilities;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.DateOnly;
import com.microsoft.graph.models.extensions.Event;
import com.microsoft.graph.models.extensions.RecurrencePattern;
import com.microsoft.graph.models.extensions.RecurrenceRange;
import com.microsoft.graph.models.generated.DayOfWeek;
import com.microsoft.graph.models.generated.RecurrencePatternType;
import com.microsoft.graph.models.generated.WeekIndex;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EventRecurrencrHelper {

    /**
     * Integer pattern codes passed as the type argument of rruleFromRecurrence; the values skip 4.
     */
    public static final int TYPE_DAYLY = 0;
    public static final int TYPE_WEEKLY = 1;
    public static final int TYPE_MONTHLY_ABSOLUTE = 2;
    public static final int TYPE_MONTHLY_RELATIVE = 3;
    public static final int TYPE_YEARLY_ABSOLUTE = 5;
    public static final int TYPE_YEARLY_RELATIVE = 6;

    /**
     * Sunday 0 through Saturday 6; these are the bit positions getDayOfWeek sets, in the same
     * order as the indexes getWKST uses into sDayTokens.
     */
    static Map<DayOfWeek,Integer> dayOfWeekIntegerMap;
    static {
        dayOfWeekIntegerMap = new HashMap<>();
        dayOfWeekIntegerMap.put(DayOfWeek.SUNDAY, 0);
        dayOfWeekIntegerMap.put(DayOfWeek.MONDAY, 1);
        dayOfWeekIntegerMap.put(DayOfWeek.TUESDAY, 2);
        dayOfWeekIntegerMap.put(DayOfWeek.WEDNESDAY, 3);
        dayOfWeekIntegerMap.put(DayOfWeek.THURSDAY, 4);
        dayOfWeekIntegerMap.put(DayOfWeek.FRIDAY, 5);
        dayOfWeekIntegerMap.put(DayOfWeek.SATURDAY, 6);
    }

    public static String getRecurrence (Event event) {
        if(event.recurrence == null) {
            return null;
        }

        RecurrencePattern patter = event.recurrence.pattern;
        RecurrenceRange range = event.recurrence.range;
        // Each value starts at -1, the code passed on for a part the Graph recurrence does not
        // set.
        int type = -1;
        int interval = -1;
        int MDWDay = -1;
        int dayOfMonth = -1;
        int SWMWeekdayNum = -1;
        int monthOfYear = -1;
        String until = null;
        int count = -1;

        if(patter != null) {
            RecurrencePatternType patternType = patter.type;
            if(patternType != null) {
                // Any pattern type not listed here leaves type at -1.
                switch (patternType) {
                    case DAILY:
                        type = TYPE_DAYLY;
                        break;
                    case WEEKLY:
                        type = TYPE_WEEKLY;
                        break;
                    case ABSOLUTE_MONTHLY:
                        type = TYPE_MONTHLY_ABSOLUTE;
                        break;
                    case RELATIVE_MONTHLY:
                        type = TYPE_MONTHLY_RELATIVE;
                        break;
                    case ABSOLUTE_YEARLY:
                        type = TYPE_YEARLY_ABSOLUTE;
                        break;
                    case RELATIVE_YEARLY:
                        type = TYPE_YEARLY_RELATIVE;
                        break;
                }
            }
            WeekIndex weekIndex = patter.index;

            // 第几周：1-4，最后一周为 5
            if (weekIndex != null) switch (weekIndex) {
                case FIRST:
                    SWMWeekdayNum = 1;
                    break;
                case SECOND:
                    SWMWeekdayNum = 2;
                    break;
                case THIRD:
                    SWMWeekdayNum = 3;
                    break;
                case FOURTH:
                    SWMWeekdayNum = 4;
                    break;
                case LAST:
                    SWMWeekdayNum = 5;
                    break;
                default:
                    SWMWeekdayNum = -1;
                    break;
            }
            interval = patter.interval;
            MDWDay = getDayOfWeek(patter.daysOfWeek);
            // A null day of month or month becomes -1.
            dayOfMonth = patter.dayOfMonth != null ? patter.dayOfMonth : -1;
            monthOfYear = patter.month != null ? patter.month : -1;
        }

        if(range != null) {

            // 如果numberOfOcurrences为null，不排除是通过endDate来结束的，需要在rrule中加入endDate
            if(range.numberOfOccurrences != null) {
                count = range.numberOfOccurrences;
            }

            DateOnly endDate = range.endDate;

            if(endDate != null) {
                // Zero-padded year, month and day at the last second of the day UTC, e.g. month 3
                // and day 5 give "03" and "05".
                until = String.format(Locale.ROOT, "%04d%02d%02dT235959Z", endDate.getYear(), endDate.getMonth(), endDate.getDay());
            }
        }
        // Receives every collected code, with -1 for each part not set.
        String rrule = CalendarUtilities.rruleFromRecurrence(type, count, interval, MDWDay, dayOfMonth, SWMWeekdayNum, monthOfYear, until);
        // WKST is appended after the generated rule; a null first day of week gives the token at
        // index 0, the Sunday slot.
        String WKST = ";WKST=" + getWKST(patter.firstDayOfWeek);
        rrule = rrule + WKST;
        Ms365LogUtils.dSensitive("EventRecurrencrUtils rrule:", event.subject + "--" + rrule);
        return rrule;
    }

    /**
     * Maps the day to its index in sDayTokens with Sunday at 0; null gives index 0 as well.
     */
    private static String getWKST(DayOfWeek dayOfWeek) {
        int index = 0;
        if(dayOfWeek == null) {
            return CalendarUtilities.sDayTokens[index];
        }

        switch (dayOfWeek) {
            case SUNDAY:
                index = 0;
                break;
            case MONDAY:
                index = 1;
                break;
            case TUESDAY:
                index = 2;
                break;
            case WEDNESDAY:
                index = 3;
                break;
            case THURSDAY:
                index = 4;
                break;
            case FRIDAY:
                index = 5;
                break;
            case SATURDAY:
                index = 6;
                break;
        }

        return CalendarUtilities.sDayTokens[index];
    }

    /**
     * Packs the weekdays into a bitmask with bit n for day n of dayOfWeekIntegerMap, e.g. MONDAY
     * and WEDNESDAY give (1 << 1) | (1 << 3) = 2 + 8 = 10; a null or empty list gives -1, and a
     * repeated day sets the same bit again.
     */
    private static int getDayOfWeek(List<DayOfWeek> dayOfWeeks) {
        if (dayOfWeeks == null || dayOfWeeks.size() ==0){
            return -1;
        }
        int dayNum = 0;
        for (DayOfWeek dayOfWeek : dayOfWeeks) {
            dayNum |= (1 << dayOfWeekIntegerMap.get(dayOfWeek));
        }
        return dayNum;
    }
}
