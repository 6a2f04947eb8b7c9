/*
 * Stand-in for the SLP semantic parser (com.sybetro.cu.ssa.SemanticParser), a vendor NLP engine that no registry
 * serves. Its model is a few built-in rules: it finds dates (ISO "2024-05-06", "May 6, 2024", "6 May", "2024年5月6日",
 * today / tomorrow) and times of day ("15:30", "3:30 pm", "3pm", "下午3点") in a text, and answers in the engine's
 * JSON form: {"query": text, "entities": [{"date": {...}, "exact_time": {...}}]}, each part with offset, length,
 * value, type ("date" or "exact_time") and timex ("TimeX|2024-05-06|Date", "TimeX|T15:00|Time"). A date without a
 * year gets its next occurrence; a day that its month and year don't have is no date. A date and a time next to each
 * other form one entity. Words may be separated by whitespace or by a placeholder that the caller put between two
 * left-to-right marks (U+200E).
 */
package com.sybetro.cu.ssa;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SemanticParser {
    private static final String SEP = "(?:\\s|\\u200e[^\\u200e\\s]{0,16}\\u200e)";
    private static final String MONTHS = "jan(?:uary)?|feb(?:ruary)?|mar(?:ch)?|apr(?:il)?|may|june?|july?"
            + "|aug(?:ust)?|sep(?:t(?:ember)?)?|oct(?:ober)?|nov(?:ember)?|dec(?:ember)?";
    private static final String YEAR = "(?:,?" + SEP + "+(\\d{4})\\b)?";
    private static final Pattern ISO_DATE = Pattern.compile("(?<![\\d-])(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})(?!\\d)");
    private static final Pattern CN_DATE = Pattern.compile("(?:(\\d{4})年)?(\\d{1,2})月(\\d{1,2})[日号]");
    private static final Pattern MONTH_DAY = Pattern.compile("\\b(" + MONTHS + ")\\.?" + SEP
            + "+(\\d{1,2})(?:st|nd|rd|th)?\\b" + YEAR, Pattern.CASE_INSENSITIVE);
    private static final Pattern DAY_MONTH = Pattern.compile("\\b(\\d{1,2})(?:st|nd|rd|th)?" + SEP
            + "+(" + MONTHS + ")\\b\\.?" + YEAR, Pattern.CASE_INSENSITIVE);
    private static final Pattern RELATIVE_DAY = Pattern.compile("\\b(today|tomorrow)\\b|(今天|明天|后天)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CLOCK_TIME = Pattern.compile("(?<![\\d:])([01]?\\d|2[0-3]):([0-5]\\d)(?![\\d:])(?:"
            + SEP + "*([ap])\\.?m\\b\\.?)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern HOUR_TIME = Pattern.compile("\\b(1[0-2]|0?[1-9])" + SEP + "*([ap])\\.?m\\b\\.?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CN_TIME = Pattern.compile("(上午|早上|中午|下午|晚上)?(\\d{1,2})[点时](?:(\\d{1,2})分|(半))?");
    // What may stand between a date and a time of the same entity
    private static final Pattern JOIN = Pattern.compile("(?:" + SEP + "|,|，|at|on|@)*", Pattern.CASE_INSENSITIVE);
    private static final int MAX_JOIN_LENGTH = 24;

    private SemanticParser() {
    }

    /**
     * The rules are built in, so the model is ready whatever the config path holds.
     */
    public static boolean initModel(Context context, String modelPath) {
        return true;
    }

    public static String process(String text, String options) {
        List<Part> dates = new ArrayList<>();
        findDates(text, dates);
        List<Part> parts = new ArrayList<>(dates);
        List<Part> times = new ArrayList<>();
        findTimes(text, times);
        for (Part time : times) {
            if (!overlaps(time, dates)) {
                parts.add(time);
            }
        }
        parts.sort((a, b) -> Integer.compare(a.start, b.start));

        JsonArray entities = new JsonArray();
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            Part next = i + 1 < parts.size() ? parts.get(i + 1) : null;
            JsonObject entity = new JsonObject();
            if (next != null && next.isDate != part.isDate && joins(text, part.end, next.start)) {
                entity.add(part.isDate ? "date" : "exact_time", part.toJson(text));
                entity.add(next.isDate ? "date" : "exact_time", next.toJson(text));
                i++;
            } else {
                entity.add(part.isDate ? "date" : "exact_time", part.toJson(text));
            }
            entities.add(entity);
        }
        JsonObject result = new JsonObject();
        result.addProperty("query", text);
        result.add("entities", entities);
        return result.toString();
    }

    private static void findDates(String text, List<Part> out) {
        Matcher m = ISO_DATE.matcher(text);
        while (m.find()) {
            addDate(out, m, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        m = CN_DATE.matcher(text);
        while (m.find()) {
            addDate(out, m, year(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        m = MONTH_DAY.matcher(text);
        while (m.find()) {
            addDate(out, m, year(m.group(3)), month(m.group(1)), Integer.parseInt(m.group(2)));
        }
        m = DAY_MONTH.matcher(text);
        while (m.find()) {
            addDate(out, m, year(m.group(3)), month(m.group(2)), Integer.parseInt(m.group(1)));
        }
        m = RELATIVE_DAY.matcher(text);
        while (m.find()) {
            String word = (m.group(1) != null ? m.group(1) : m.group(2)).toLowerCase(Locale.ROOT);
            int days = word.equals("today") || word.equals("今天") ? 0 : word.equals("后天") ? 2 : 1;
            LocalDate date = LocalDate.now().plusDays(days);
            addDate(out, m, date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        }
    }

    private static void findTimes(String text, List<Part> out) {
        Matcher m = CLOCK_TIME.matcher(text);
        while (m.find()) {
            addTime(out, m, hour(Integer.parseInt(m.group(1)), m.group(3)), Integer.parseInt(m.group(2)));
        }
        m = HOUR_TIME.matcher(text);
        while (m.find()) {
            addTime(out, m, hour(Integer.parseInt(m.group(1)), m.group(2)), 0);
        }
        m = CN_TIME.matcher(text);
        while (m.find()) {
            int hour = Integer.parseInt(m.group(2));
            String period = m.group(1);
            if (period != null && !period.equals("上午") && !period.equals("早上") && hour < 12
                    && !(period.equals("中午") && hour < 3)) {
                hour += 12;
            }
            int minute = m.group(3) != null ? Integer.parseInt(m.group(3)) : m.group(4) != null ? 30 : 0;
            addTime(out, m, hour, minute);
        }
    }

    private static void addDate(List<Part> out, Matcher m, int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1) {
            return;
        }
        if (year < 0) {
            // The next occurrence: this year, or next year once the day has passed
            LocalDate today = LocalDate.now();
            year = today.getYear();
            if (month < today.getMonthValue() || (month == today.getMonthValue() && day < today.getDayOfMonth())) {
                year++;
            }
        }
        if (day > YearMonth.of(year, month).lengthOfMonth()) {
            return;
        }
        add(out, new Part(m.start(), m.end(), true,
                String.format(Locale.ROOT, "TimeX|%04d-%02d-%02d|Date", year, month, day)));
    }

    private static void addTime(List<Part> out, Matcher m, int hour, int minute) {
        if (hour > 23 || minute > 59) {
            return;
        }
        add(out, new Part(m.start(), m.end(), false, String.format(Locale.ROOT, "TimeX|T%02d:%02d|Time", hour, minute)));
    }

    // A part that overlaps one found by an earlier rule is left out
    private static void add(List<Part> out, Part part) {
        if (!overlaps(part, out)) {
            out.add(part);
        }
    }

    private static boolean overlaps(Part part, List<Part> others) {
        for (Part other : others) {
            if (part.start < other.end && other.start < part.end) {
                return true;
            }
        }
        return false;
    }

    private static boolean joins(String text, int from, int to) {
        return to - from <= MAX_JOIN_LENGTH && JOIN.matcher(text.substring(from, to)).matches();
    }

    private static int year(String group) {
        return group == null ? -1 : Integer.parseInt(group);
    }

    private static int month(String name) {
        String prefix = name.substring(0, 3).toLowerCase(Locale.ROOT);
        return "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(prefix) / 3 + 1;
    }

    private static int hour(int hour, String meridiem) {
        if (meridiem == null) {
            return hour;
        }
        boolean pm = Character.toLowerCase(meridiem.charAt(0)) == 'p';
        return hour % 12 + (pm ? 12 : 0);
    }

    private static final class Part {
        final int start;
        final int end;
        final boolean isDate;
        final String timex;

        Part(int start, int end, boolean isDate, String timex) {
            this.start = start;
            this.end = end;
            this.isDate = isDate;
            this.timex = timex;
        }

        JsonObject toJson(String text) {
            JsonObject json = new JsonObject();
            json.addProperty("offset", start);
            json.addProperty("length", end - start);
            json.addProperty("value", text.substring(start, end));
            json.addProperty("type", isDate ? "date" : "exact_time");
            json.addProperty("timex", timex);
            return json;
        }
    }
}
