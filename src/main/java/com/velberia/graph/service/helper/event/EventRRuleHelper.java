/*
 * Converts an iCalendar RRULE string into a Graph PatternedRecurrence and stores it on a
 * ServerEvent. The rule is parsed with EventRecurrence, its frequency picks the base pattern type,
 * UNTIL, COUNT and the event start fill the range, and WKST, BYMONTHDAY, BYDAY, ordinal BYDAY and
 * BYMONTH then refine the pattern. Later steps may overwrite the type chosen earlier, so their
 * order decides the result. The weekday conversion helper returns null for anything other than the
 * seven day constants.
 */
package com.velberia.graph.service.helper.event;

import android.text.TextUtils;

import com.android.calendarcommon2.EventRecurrence;
import com.velberia.graph.service.bean.ServerEvent;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.DateOnly;
import com.microsoft.graph.models.extensions.PatternedRecurrence;
import com.microsoft.graph.models.extensions.RecurrencePattern;
import com.microsoft.graph.models.extensions.RecurrenceRange;
import com.microsoft.graph.models.generated.DayOfWeek;
import com.microsoft.graph.models.generated.RecurrencePatternType;
import com.microsoft.graph.models.generated.RecurrenceRangeType;
import com.microsoft.graph.models.generated.WeekIndex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventRRuleHelper {
    /**
     * Nothing is written to event unless the rule is daily or coarser; oldDtstart is epoch
     * milliseconds and only its date part, in the device default zone, becomes the range start.
     */
    public static void parse(String rrule, ServerEvent event, long oldDtstart, TimeZone oldTZ) {
        PatternedRecurrence patternedRecurrence = new PatternedRecurrence();
        RecurrencePattern pattern = new RecurrencePattern();
        RecurrenceRange range = new RecurrenceRange();
        patternedRecurrence.pattern = pattern;
        patternedRecurrence.range = range;
        EventRecurrence recurrencePattern= new EventRecurrence();
        recurrencePattern.parse(rrule);

        // 未设置或小于按天的周期不做处理
        if (recurrencePattern.freq == 0 || recurrencePattern.freq == EventRecurrence.SECONDLY
                || recurrencePattern.freq == EventRecurrence.MINUTELY
                || recurrencePattern.freq == EventRecurrence.HOURLY) {
            // Returns before event.recurrence is assigned, so any recurrence already on the event
            // stays as it was.
            return;
        }

        // 记录周期类型，供后面的 bymonthday / byday 调整 type
        boolean isEveryMonth = false,isEveryWeek = false,isEveryYear =false;

        // 周期 (天，周，月，年)
        switch (recurrencePattern.freq) {
            case EventRecurrence.DAILY:
                pattern.type = RecurrencePatternType.DAILY;
                break;
            case EventRecurrence.WEEKLY:
                pattern.type = RecurrencePatternType.WEEKLY;
                isEveryWeek = true;
                break;
            case EventRecurrence.MONTHLY:
                pattern.type = RecurrencePatternType.ABSOLUTE_MONTHLY;
                isEveryMonth = true;
                break;
            case EventRecurrence.YEARLY:
                pattern.type = RecurrencePatternType.ABSOLUTE_YEARLY;
                isEveryYear = true;
                break;
        }

        String until = recurrencePattern.until;
        // 结束时间
        if(!TextUtils.isEmpty(until)) {
            range.type = RecurrenceRangeType.END_DATE;
            // String 时间转化 Date
            SimpleDateFormat outdatestr = new SimpleDateFormat(until.indexOf('T') >= 0 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd");
            outdatestr.setTimeZone(TimeZone.getDefault());
            try {
                Date outDate = outdatestr.parse(until);
               // Reformats to the yyyy-MM-dd text that DateOnly.parse takes, keeping only the
               // calendar date.
               String tempDate = new SimpleDateFormat("yyyy-MM-dd").format(outDate);
               // 结束日期
               DateOnly date = DateOnly.parse(tempDate);
               if(null != date) range.endDate = date;
            } catch (ParseException e) {
                Ms365LogUtils.e("EventRRuleUtils parse until error:",e);
            }
        } else{
            range.type = RecurrenceRangeType.NO_END;
        }

        int count = recurrencePattern.count;
        // 有 count 时按次数结束
        if(count > 0) {
            // COUNT wins over UNTIL: if both are present the range type becomes NUMBERED while any
            // endDate set above is kept.
            range.numberOfOccurrences = recurrencePattern.count;
            range.type = RecurrenceRangeType.NUMBERED;
        }
        // 开始时间
        try {
            Date outDate = new Date(oldDtstart);
            String tempDate = new SimpleDateFormat("yyyy-MM-dd").format(outDate);
            // 开始日期
            DateOnly date = DateOnly.parse(tempDate);
            range.startDate = date;
        } catch (ParseException e) {
            Ms365LogUtils.e("EventRRuleUtils parse startDate error:",e);
        }
        // 间隔
        if(recurrencePattern.interval >= 0) {
            // An unset interval arrives as 0 and becomes 1, e.g. 0 gives 1 and 3 stays 3; a
            // negative value leaves pattern.interval unset.
            pattern.interval = Math.max(recurrencePattern.interval, 1);
        }
        // 周开始时间
        DayOfWeek firstDayOfWeek = null;

        // Zero means the rule had no WKST; a value the converter does not recognise also leaves
        // this null.
        if(recurrencePattern.wkst > 0) {
            firstDayOfWeek = weekDayToDayOfWeek(recurrencePattern.wkst);

        }

        if(null == firstDayOfWeek) {
            // Only weekly rules get a Sunday default; other types keep a null first day of week.
            if(isEveryWeek) {
                firstDayOfWeek = DayOfWeek.SUNDAY;
            }
        }
        pattern.firstDayOfWeek = firstDayOfWeek;

        // bymonthday 每月的某一天
        int[] bymonthday = recurrencePattern.bymonthday;
        if(bymonthday != null && bymonthday.length > 0) {
            // 只处理length为1的数据
            if(bymonthday.length == 1) {
                // Rules with several BYMONTHDAY values keep no day of month; the type assignments
                // here restate what the frequency switch already chose.
                pattern.dayOfMonth = bymonthday[0];
                // 月
                if(isEveryMonth) {
                    pattern.type = RecurrencePatternType.ABSOLUTE_MONTHLY;
                }
                // 年
                if(isEveryYear) {
                    pattern.type = RecurrencePatternType.ABSOLUTE_YEARLY;
                }
            }
        }

        // byday 每周的哪几天
        int[] byday = recurrencePattern.byday;
        if(byday != null && byday.length > 0) {
            List<DayOfWeek> mDaysOfWeek = new ArrayList<>();
            for(int day : byday) {
                // Non-positive entries are skipped when collecting weekdays.
                if(day > 0) {
                    DayOfWeek dayOfWeek = weekDayToDayOfWeek(day);
                    mDaysOfWeek.add(dayOfWeek);
                }
            }
            pattern.daysOfWeek = mDaysOfWeek;
            // Because this runs after the BYMONTHDAY block, any BYDAY turns a monthly or yearly
            // rule relative even when a day of month was also set.
            if(isEveryMonth) {
                pattern.type = RecurrencePatternType.RELATIVE_MONTHLY;
            }
            // 年
            if(isEveryYear) {
                pattern.type = RecurrencePatternType.RELATIVE_YEARLY;
            }
        }

        // bydayNum 例如 每个月的第多少个星期几
        int[] bydayNum = recurrencePattern.bydayNum;
        // Example: FREQ=MONTHLY;BYDAY=2TU gives RELATIVE_MONTHLY with daysOfWeek TUESDAY and, from
        // bydayNum[0] = 2, index SECOND.
        if(bydayNum != null && bydayNum.length > 0) {
            // 只取第一个
            int originWeekIndex = bydayNum[0];
            // The index is only set when a weekday list was stored above.
            if(pattern.daysOfWeek != null) {
                // Ordinals other than -1 through 4, such as 5 or -2, keep this FIRST default.
                WeekIndex index = WeekIndex.FIRST;
                switch (originWeekIndex) {
                    case -1:
                        index = WeekIndex.LAST;
                        break;
                    case 1:
                        index = WeekIndex.FIRST;
                        break;
                    case 2:
                        index = WeekIndex.SECOND;
                        break;
                    case 3:
                        index = WeekIndex.THIRD;
                        break;
                    case 4:
                        index = WeekIndex.FOURTH;
                        break;
                    default:
                        break;
                }
                pattern.index = index;
            }
        }

        // bymonth 一年当中的哪些月
        int[] bymonth= recurrencePattern.bymonth;
        // Only a single BYMONTH value is carried over; several are dropped.
        if(bymonth != null && bymonth.length == 1) {
            pattern.month = bymonth[0];
        }

        // Assigned last, after every range and pattern field has been filled.
        event.recurrence = patternedRecurrence;

    }

    /**
     *  EventRecurrence 的星期值转换为 Graph 的 DayOfWeek
     * @param day 传参格式 EventRecurrence.SU / EventRecurrence.MO ...
     */
    private static DayOfWeek weekDayToDayOfWeek(int day) {
        switch (day) {
            case EventRecurrence.SU:
                return DayOfWeek.SUNDAY;
            case EventRecurrence.MO:
                return DayOfWeek.MONDAY;
            case EventRecurrence.TU:
                return DayOfWeek.TUESDAY;
            case EventRecurrence.WE:
                return DayOfWeek.WEDNESDAY;
            case EventRecurrence.TH:
                return DayOfWeek.THURSDAY;
            case EventRecurrence.FR:
                return DayOfWeek.FRIDAY;
            case EventRecurrence.SA:
                return DayOfWeek.SATURDAY;
            default:
                return null;
        }
    }

}
