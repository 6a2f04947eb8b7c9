/*
 * Date helpers built on the device clock and default time zone. Day, week and month boundaries
 * feed DateMarkUtil's grouping, and another set of methods formats meeting times from
 * calendar-style strings. The boundary getters build a Calendar, move it to the wanted day and
 * truncate it with getDayStart or getDayEnd; weeks start on Monday. getMeetingTime normalises both
 * strings with convertDateFormat and parses them in GMT or a GMT offset. It formats each time with
 * formatDateOrTime and uses isSameHalfDay and removeHalfDayMarker to show a shared AM/PM marker
 * only once.
 */
package com.android.email.oplusui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.VisibleForTesting;

import com.android.email.R;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public class DateUtil {

    private static final String TAG = "DateUtil";

    /**
     * 将日期字符串转换为 yyyy-MM-dd'T'HH:mm:ss 格式，仅当原串含 "Z" 时带 'Z'
     * @param date -date
     * @return std Date
     */
    public static String convertToStandardDate(String date) {
        return convertDateFormat(date, false);
    }

    /**
     * 将日期字符串转换为 yyyy-MM-dd'T'HH:mm:ss 格式，原串含 "Z" 或 forceZone 时带 'Z'
     * @param date -date
     * @param forceZone -forceZone
     * @return std Date
     */
    public static String convertDateFormat(String date, boolean forceZone) {
        // Empty or null input gives an empty string, which getMeetingTime then treats as a missing
        // time.
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String formatStr = "yyyy-MM-dd'T'HH:mm:ss";
        // Only an upper-case Z anywhere in the string counts.
        boolean needFormatDate = (date.contains("Z") || forceZone);
        if (needFormatDate) {
            formatStr = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        }
        final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
        final DateFormat oldFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        final DateFormat newFormat = new SimpleDateFormat(formatStr);
        oldFormat.setTimeZone(gmtTimeZone);
        newFormat.setTimeZone(gmtTimeZone);
        // Stripping the separators turns an ISO-style yyyy-MM-ddTHH:mm:ssZ value into the 14
        // digits yyyyMMddHHmmss. A plain yyyyMMdd value stays 8 digits.
        String newDate = date.replaceAll("T", "")
                .replaceAll("Z", "")
                .replaceAll("-", "")
                .replaceAll(":", "");
        // Anything after 14 characters, such as fractional seconds, is cut off.
        newDate = newDate.substring(0, Math.min(newDate.length(), 14));
        // Both formats use GMT, so a successful round trip only re-punctuates the same digits. An
        // 8-digit date has no hour to parse and throws, and those 8 stripped digits are then
        // returned as they are.
        try {
            final Date d = oldFormat.parse(newDate);
            newDate = newFormat.format(d);
        } catch (final ParseException e) {
            LogUtils.error(TAG, "dateFormatConversion: 日期格式错误 e.getMessage(): %s", e.getMessage());
        }
        LogUtils.debug(TAG,
                "dateFormatConversion -- date: %s, newDate: %s, needFormatDate: %b, newFormatType: %s",
                date,
                newDate,
                needFormatDate,
                formatStr
        );
        return newDate;
    }

    /**
     * 格式化时间
     *
     * @param timeMillis timeMillis
     * @return 时间
     */
    public static String formatDateOrTime(final Long timeMillis) {
        if (timeMillis == null) {
            return "";
        }
        String res;
        final Locale locale = getDefaultLocale();
        final Context context = ResourcesUtils.getApplicationContext();
        // Chinese with a 12-hour clock gets the half-day marker before the hour. All other cases
        // let DateUtils follow the system 12/24-hour setting.
        if ("zh".equals(locale.getLanguage())
                && !android.text.format.DateFormat.is24HourFormat(context)) {
            final SimpleDateFormat sdf = new SimpleDateFormat("a h:mm", locale);
            res = sdf.format(timeMillis);
        } else {
            res = DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_TIME);
        }
        return res;
    }

    /**
     * 获取上午/下午标记
     *
     * @param date date
     * @return 上午/下午标记
     */
    @VisibleForTesting
    static String getHalfDayMarker(final Date date) {
        // The split keeps only the first field, the AM/PM text for the default locale; the hour
        // and minute only serve to separate it. Formatting uses the default time zone.
        final SimpleDateFormat format = new SimpleDateFormat("a:HH:mm", getDefaultLocale());
        final String formatTimeStr = format.format(date);
        return formatTimeStr.split(":")[0];
    }

    /**
     * 获取上一个月的开始时间
     *
     * @return 上一个月开始时间
     */
    public static Date getPreviousMonthStart() {
        final Calendar calendar = Calendar.getInstance();

        // getCurrentMonth is 1-based, so minus 2 gives the zero-based previous month. In January
        // this is -1, which the lenient Calendar rolls back to December of the previous year. The
        // time of day left over from now is zeroed by getDayStart.
        calendar.set(getCurrentYear(), getCurrentMonth() - 2, 1);
        return getDayStart(calendar.getTime());
    }

    /**
     * 获取上周开始时间
     *
     * @return 上周开始时间
     */
    public static Date getLastWeekStart() {
        final Date date = new Date();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Sunday is 1 in Calendar, so it is moved to 8 to make weeks run Monday to Sunday.
        int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (dayWeek == Calendar.SUNDAY) {
            dayWeek = 7 + dayWeek;
        }
        // Monday is 2, so -5 - dayWeek lands 7 days before this week's Monday. From Wednesday (4)
        // it steps back 9 days; from Sunday (8) it steps back 13.
        cal.add(Calendar.DATE, -5 - dayWeek);
        return getDayStart(cal.getTime());
    }

    /**
     * 获取本月的开始时间
     *
     * @return 本月开始时间
     */
    public static Date getThisMonthStart() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        return getDayStart(calendar.getTime());
    }

    /**
     * 获取本周开始时间
     *
     * @return 本周开始时间
     */
    public static Date getThisWeekStart() {
        final Date date = new Date();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (dayWeek == Calendar.SUNDAY) {
            dayWeek = 7 + dayWeek;
        }
        // 2 - dayWeek steps back to this week's Monday: 0 days on Monday, 2 on Wednesday, 6 on
        // Sunday (8).
        cal.add(Calendar.DATE, 2 - dayWeek);
        return getDayStart(cal.getTime());
    }

    /**
     * 获取昨天开始时间
     *
     * @return 昨天开始时间
     */
    public static Date getYesterdayStart() {
        final Calendar calendar = new GregorianCalendar();
        // Subtracting one calendar day from today's midnight keeps the wall-clock midnight, even
        // across a daylight-saving change.
        calendar.setTime(getTodayStart());
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * 获取本日的开始时间
     *
     * @return 本日开始时间
     */
    public static Date getTodayStart() {
        final Calendar calendar = new GregorianCalendar();
        // A new GregorianCalendar holds the current time in the default zone; these four sets
        // truncate it to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 获取上一个月的结束时间
     *
     * @return 上一个月结束时间
     */
    public static Date getPreviousMonthEnd() {
        final Calendar calendar = Calendar.getInstance();

        // Day 1 of the previous month, with January wrapping as in getPreviousMonthStart, lets
        // getActualMaximum give that month's length, e.g. 30 for April. The day is then moved to
        // that last day and pushed to 23:59:59.999.
        calendar.set(getCurrentYear(), getCurrentMonth() - 2, 1);
        final int lastDay = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(getCurrentYear(), getCurrentMonth() - 2, lastDay);
        return getDayEnd(calendar.getTime());
    }

    /**
     * 获取某天的结束时间
     *
     * @param day day
     * @return 某天结束时间
     */
    public static Timestamp getDayEnd(final Date day) {
        final Calendar calendar = Calendar.getInstance();
        // A null day means the current day.
        if (day != null) {
            calendar.setTime(day);
        }
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        // Timestamp extends Date, so callers compare it with before and after like any Date.
        return new Timestamp(calendar.getTimeInMillis());
    }

    @VisibleForTesting
    static SimpleDateFormat createSimpleDateFormat(final String pattern) {
        return new SimpleDateFormat(pattern);
    }

    @VisibleForTesting
    static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /**
     * 组装会议时间, 如果开始日期和结束日期一样不进行拼接，如果不一样日期中间用"-"连接
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @param offset    时区偏移
     * @param isAllDay  是否全天
     * @return str str
     */
    public static String getMeetingTime(final String startDate, final String endDate,
            final String offset, final boolean isAllDay) {
        LogUtils.debug(TAG, "getMeetingTime -- startTime: %s, endTime: %s, offsetTo: %s",
                startDate, endDate, offset);
        // A Z on either end makes both ends be read in plain GMT, and the offset is ignored.
        boolean isFormatGMTTime = !TextUtils.isEmpty(startDate) && startDate.contains("Z");
        final boolean isFormatGMTTimeEndDate = !TextUtils.isEmpty(endDate) && endDate.contains("Z");
        isFormatGMTTime = isFormatGMTTime || isFormatGMTTimeEndDate;
        // With forceZone true, every value that parses comes back ending in Z, so the quoted-Z
        // pattern below can read it even if the input had none. A value that fails stays as raw
        // digits.
        final String convertedStart = DateUtil.convertDateFormat(startDate, true);
        final String convertedEnd = DateUtil.convertDateFormat(endDate, true);

        // 根据结束时间的字符串长度判断format 类型
        final SimpleDateFormat simpleDateFormat = createSimpleDateFormat(
                convertedEnd.length() == 8 ? "yyyyMMdd" : "yyyy-MM-dd'T'HH:mm:ss'Z'");
        // With an offset of +08:00 and no Z, the zone becomes GMT+08:00. The same parser then
        // reads both the start and the end.
        String tempTimeZone = "GMT";
        // offset 为空或时间带 "Z" 时不拼接偏移时区
        if (!TextUtils.isEmpty(offset) && !isFormatGMTTime) {
            tempTimeZone = "GMT" + offset;
        }
        LogUtils.debug(TAG,
                "getMeetingTime -- isFormatGMTTime: %s local: %s id: %s",
                isFormatGMTTime, getDefaultLocale(), tempTimeZone);

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(tempTimeZone));
        // Decided once from both strings, so the marker can be dropped from one end of the range
        // below.
        final boolean sameHalfDay = isSameHalfDay(simpleDateFormat, convertedStart, convertedEnd);

        final StringBuilder builder = new StringBuilder();
        String dateStr = "";
        // All-day meetings skip the start part. The end branch then returns only the all-day
        // label, with the start's date.
        if (!TextUtils.isEmpty(convertedStart) && !isAllDay) {
            try {
                final Date date1 = simpleDateFormat.parse(convertedStart);
                dateStr = FormatUtil.formatDate(date1);
                final long startTimeMillis = date1.getTime();
                // formatDateOrTime renders in the default zone and locale, so the shown time is
                // the local time of the parsed instant.
                String time = formatDateOrTime(startTimeMillis);
                // Checked before trimming, because trimming to hour and minute drops a trailing AM
                // or PM, which is then re-added as " AM" or " PM".
                final boolean isPm = time.contains("PM");
                final boolean isAm = time.contains("AM");
                if (!TextUtils.isEmpty(time) && time.length() >= 5) {
                    // Keeps two characters after the first colon, so 10:30 AM becomes 10:30. A
                    // leading marker, as in the Chinese 12-hour form, survives because it comes
                    // before the colon.
                    time = time.substring(0, time.indexOf(":") + 3);
                }
                if (isAm) {
                    time = time + " AM";
                } else if (isPm) {
                    time = time + " PM";
                }
                // When both ends share a half day, the start loses a trailing marker and the end
                // keeps it. So 10:00 AM - 11:00 AM becomes 10:00 - 11:00 AM.
                if (sameHalfDay) {
                    time = removeHalfDayMarker(time, date1, true);
                }
                LogUtils.debug(TAG, "getMeetingTime -- startDate after parse: %s, %s", dateStr,
                        time);
                builder.append(dateStr);
                builder.append(" ");
                builder.append(time);
            } catch (final ParseException e) {
                LogUtils.debug(TAG, "getMeetingTime -- startDate ParseException: %s", e.getMessage());
            }
        }

        // If the start part was skipped or failed, dateStr is empty, so the end is shown with its
        // full date and the result begins with " - ".
        if (!TextUtils.isEmpty(convertedEnd)) {
            try {
                if (isAllDay) {
                    // An all-day meeting ends on the day after its last: its own day is its start,
                    // a date that is the same in every zone.
                    simpleDateFormat.setTimeZone(TimeZone.getDefault());
                    // With an empty or unparsable start, this throws ParseException, which is
                    // caught below, and an empty string is returned.
                    return ResourcesUtils.getStringWithArgs(R.string.meeting_invite_allday,
                            FormatUtil.formatDate(simpleDateFormat.parse(convertedStart)));
                }
                final Date date2 = simpleDateFormat.parse(convertedEnd);
                final String endDateStr = FormatUtil.formatDate(date2);
                final long endTimeMillis = date2.getTime();
                String time = formatDateOrTime(endTimeMillis);
                final boolean isPm = time.contains("PM");
                final boolean isAm = time.contains("AM");
                if (!TextUtils.isEmpty(time) && time.length() >= 5) {
                    time = time.substring(0, time.indexOf(":") + 3);
                }
                if (isAm) {
                    time = time + " AM";
                } else if (isPm) {
                    time = time + " PM";
                }
                if (sameHalfDay) {
                    time = removeHalfDayMarker(time, date2, false);
                }
                // On the same date text, only the end time follows the dash; otherwise the end
                // date is written out again.
                if (!TextUtils.isEmpty(dateStr)
                        && !TextUtils.isEmpty(endDateStr)
                        && dateStr.equals(endDateStr)) {
                    LogUtils.debug(TAG, "getMeetingTime -- endDate after parse: %s, %s",
                            endDateStr, time);
                    builder.append(" - ").append(time);
                } else {
                    LogUtils.debug(TAG, "getMeetingTime -- endDate2 after parse: %s, %s",
                            endDateStr, time);
                    builder.append(" - ").append(endDateStr).append(" ").append(time);
                }
                return builder.toString();
            } catch (final ParseException e) {
                LogUtils.debug(TAG, "getMeetingTime -- endDate ParseException: %s", e.getMessage());
            }
        }
        // Reached only when the end is empty or fails to parse; the result is then just the start
        // part, which may be empty.
        return builder.toString();
    }

    /**
     * 格式化月/日显示
     *
     * @param timeMillis timeMillis
     * @param context    上下文
     * @return 时间
     */
    public static String formatMonthDay(final long timeMillis, final Context context) {
        final Calendar calendar = Calendar.getInstance();
        // The pattern is the abbreviated month, a two-digit day and the day suffix text from the
        // resource, formatted in the default locale and zone.
        calendar.setTimeInMillis(timeMillis);
        final String dayText = context.getString(com.oplus.sauaar.R.string.coui_day);
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM" + "dd" + dayText);
        return sdf.format(calendar.getTime());
    }

    /**
     * getCurrentMonth
     *
     * @return month
     */
    public static int getCurrentMonth() {
        final Date date = new Date();
        final GregorianCalendar gCal = (GregorianCalendar) Calendar.getInstance();
        gCal.setTime(date);
        // Calendar months are zero-based, so +1 returns 1 to 12. The month-boundary getters
        // subtract 1 or 2 to get back to Calendar's numbering.
        return gCal.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取当前年份
     *
     * @return year
     */
    public static Integer getCurrentYear() {
        final Date date = new Date();
        final GregorianCalendar gCal = (GregorianCalendar) Calendar.getInstance();
        gCal.setTime(date);
        return gCal.get(Calendar.YEAR);
    }


    /**
     * 获取某天的开始时间
     *
     * @param day day
     * @return 某天开始时间
     */
    public static Timestamp getDayStart(final Date day) {
        final Calendar calendar = Calendar.getInstance();
        if (day != null) {
            calendar.setTime(day);
        }
        // Keeps the date of the given day in the default zone and zeroes the time.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * Is the epoch time stamps represent the same day.
     *
     * @param time1 epoch time stamp 1.
     * @param time2 epoch time stamp 2.
     * @return true if the epoch time stamps represent the same day, else false otherwise.
     */
    @VisibleForTesting
    static boolean isSameDay(final long time1, final long time2) {
        // Compared in the system default zone, so whether two instants fall on the same day
        // depends on that zone.
        final ZoneId zoneId = ZoneId.systemDefault();
        final LocalDateTime ldt1 = LocalDateTime.ofInstant(Instant.ofEpochMilli(time1), zoneId);
        final LocalDateTime ldt2 = LocalDateTime.ofInstant(Instant.ofEpochMilli(time2), zoneId);
        return ldt1.getYear() == ldt2.getYear()
                && ldt1.getMonthValue() == ldt2.getMonthValue()
                && ldt1.getDayOfMonth() == ldt2.getDayOfMonth();
    }

    /**
     * Is the calendar begin time and end time in the same half day.
     *
     * @param dateFormat dateFormat
     * @param startTime  start time string.
     * @param endTime    end time string.
     * @return true if the two meeting has the same time.
     */
    @VisibleForTesting
    static boolean isSameHalfDay(final SimpleDateFormat dateFormat,
            final String startTime,
            final String endTime) {

        // In 24-hour format there is no marker to share, so this returns false and getMeetingTime
        // strips nothing.
        if (android.text.format.DateFormat.is24HourFormat(ResourcesUtils.getApplicationContext())) {
            return false;
        }

        try {
            // Both strings are parsed in the meeting's zone, but the markers and the day check use
            // the default zone, as formatDateOrTime does. Any parse failure, including an empty
            // string, gives false.
            final Date startDate = dateFormat.parse(startTime);
            final Date endDate = dateFormat.parse(endTime);
            final String startHalfDayMarker = getHalfDayMarker(startDate);
            final String endHalfDayMarker = getHalfDayMarker(endDate);
            final long startTimeMillis = startDate == null ? 0 : startDate.getTime();
            final long endTimeMillis = endDate == null ? 0 : endDate.getTime();

            return Objects.equals(startHalfDayMarker, endHalfDayMarker)
                    && DateUtil.isSameDay(startTimeMillis, endTimeMillis);
        } catch (final ParseException e) {
            LogUtils.debug(TAG, "isSameHalfDay ParseException e.getMessage(): %s", e.getMessage());
        }
        return false;
    }


    /**
     * Remove half day markers from the time string.
     *
     * @param timeStr     time string.
     * @param date        data
     * @param isStartTime isStartTime
     * @return a replaced time string.
     */
    @VisibleForTesting
    static String removeHalfDayMarker(final String timeStr,
            final Date date,
            final boolean isStartTime) {

        // Returned unchanged in 24-hour format, where no marker is present.
        if (android.text.format.DateFormat.is24HourFormat(ResourcesUtils.getApplicationContext())) {
            return timeStr;
        }
        final String halfDayMarker = getHalfDayMarker(date);
        final int index = timeStr.indexOf(halfDayMarker);
        LogUtils.debug(TAG,
                "remove type String ,timeStr = %s, type = %s, index = %d, isStartTime = %b",
                timeStr,
                halfDayMarker,
                index,
                isStartTime);
        // A start keeps a leading marker and loses a trailing one; an end keeps a trailing one and
        // loses a leading one. A shared marker is therefore shown once, at the outer edge of the
        // range. If the marker is not found (index -1), the text is unchanged.
        if (index == 0 && !isStartTime
                || index > 0 && isStartTime) {
            // replaceAll treats the marker as a pattern and removes every occurrence; trim drops
            // the space left behind.
            return timeStr.replaceAll(halfDayMarker, "").trim();
        }
        return timeStr;
    }

}
