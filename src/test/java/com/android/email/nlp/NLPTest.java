package com.android.email.nlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import kotlin.Triple;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NLP marks the dates and times it finds in a message body (the program runs it on each body it saves), and the
 * rules it reads the engine's answers with.
 */
@RunWith(RobolectricTestRunner.class)
public class NLPTest {

    private static long millis(int year, int month, int day, int hour, int minute) {
        return LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant()
                .toEpochMilli();
    }

    private static Elements spans(String body) {
        return Jsoup.parse(NLP.processBody(body)).select("span.nlp-elements-email");
    }

    private static NLPDateTime marked(String html) {
        return NLPDateTimeKt.fromJson(Jsoup.parse(html).selectFirst("span.nlp-elements-email").attr("title"));
    }

    private static String part(String type, int offset, String value, String timex) {
        return String.format("\"%s\":{\"offset\":%d,\"length\":%d,\"value\":\"%s\",\"type\":\"%s\",\"timex\":\"%s\"}",
                type, offset, value.length(), value, type, timex);
    }

    @Test
    public void dateAndTimeInBodyBecomeOneMarkedEvent() {
        Elements spans = spans("Let's meet on May 6, 2024 at 3pm in room 2.");
        assertEquals(1, spans.size());
        Element span = spans.first();
        assertEquals("May 6, 2024 at 3pm", span.text());
        assertEquals(millis(2024, 5, 6, 15, 0), NLPDateTimeKt.fromJson(span.attr("title")).getTime());
    }

    @Test
    public void timeBeforeItsDateIsMergedAndTheBodyKeepsItsWhitespace() {
        String body = "Call\tme 3pm on 6 May 2024,\nthen room 2";
        String marked = NLP.processBody(body);
        assertEquals(body, marked.replaceAll("<[^>]+>", ""));
        assertEquals(millis(2024, 5, 6, 15, 0), marked(marked).getTime());
        assertEquals("Room 2\nfloor 3", NLP.processBody("Room 2\nfloor 3"));
    }

    @Test
    public void escapedMarkupInBodyStaysText() {
        assertEquals("Write &lt;b&gt;bold&lt;/b&gt; here", NLP.processBody("Write &lt;b&gt;bold&lt;/b&gt; here"));
    }

    @Test
    public void parserDropsYearOnlyDatesAndTimeRanges() {
        String json = "{\"query\":\"q\",\"entities\":["
                + "{" + part("date", 0, "2024", "TimeX|2024-XX-XX|Date") + "},"
                + "{" + part("date", 10, "May 6", "TimeX|2024-05-06|Date") + ","
                + part("exact_time", 16, "9-10am", "TimeX|T09:00|Duration") + "},"
                + "{" + part("exact_time", -1, "3pm", "TimeX|T15:00|Time") + "}]}";
        List<NLPResult> results = NLPParser.INSTANCE.parse(json);
        assertEquals(1, results.size());
        assertEquals(10, results.get(0).getOffset());
        assertEquals("TimeX|2024-05-06|Date", results.get(0).getTime());
    }

    @Test
    public void recurringTimesCarryTheirRule() {
        NLPDateTime daily = marked(NLP.INSTANCE.rewriteWithRecurrence(
                new NLPResult(9, 0, "TimeX|P1DT09:00|Set||every", "exact_time", "every day 9am"), "x"));
        assertEquals("FREQ=DAILY", daily.getRrule());
        long wait = daily.getTime() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 24 * 60 * 60 * 1000L);
        NLPDateTime weekly = marked(NLP.INSTANCE.rewriteWithRecurrence(
                new NLPResult(9, 0, "TimeX|XXXX-WXX-3T10:00|Set||every", "combine", "every Wednesday 10am"), "x"));
        assertEquals("FREQ=WEEKLY;BYDAY=WE", weekly.getRrule());
        LocalDateTime next = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(weekly.getTime()),
                ZoneId.systemDefault());
        assertEquals(java.time.DayOfWeek.WEDNESDAY, next.getDayOfWeek());
        assertEquals(10, next.getHour());
        // A bare weekly code has no time to mark.
        assertEquals("x", NLP.INSTANCE.rewriteWithRecurrence(
                new NLPResult(1, 0, "TimeX|P1W|Set||every", "exact_time", "weekly"), "x"));
    }

    @Test
    public void timexRules() {
        // An overlong day rolls into the next month; a date alone means 08:00.
        assertEquals(millis(2015, 3, 2, 8, 0), NLPTimexHandler.INSTANCE.dateToMillis("2015-02-30"));
        // A period word stands for its fixed hour, today.
        LocalDate today = LocalDate.now();
        assertEquals(millis(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 20, 0),
                NLPTimexHandler.INSTANCE.convertTimeToMillis("TEV", "今晚", "exact_time"));
        // A month without a year is its next first day: this year's is gone once its first day (or time) is past.
        assertTrue(NLPTimexHandler.INSTANCE.needPlusYear(2, 3, 10, 0, 0));
        assertTrue(NLPTimexHandler.INSTANCE.needPlusYear(3, 3, 2, 0, 0));
        assertTrue(NLPTimexHandler.INSTANCE.needPlusYear(3, 3, 1, 7200, 3600));
        assertFalse(NLPTimexHandler.INSTANCE.needPlusYear(3, 3, 1, 3600, 7200));
        assertFalse(NLPTimexHandler.INSTANCE.needPlusYear(4, 3, 20, 0, 0));
    }

    @Test
    public void bracketsPairedInsideAMatchWidenItsRange() {
        assertEquals(new Triple<>(3, 8, "(3pm)"), NLP.INSTANCE.getReplaceRange(3, "at (3pm) ok",
                new NLPResult(4, 3, "TimeX|T15:00|Time", "exact_time", "(3pm")));
        assertEquals(new Triple<>(3, 8, "(3pm)"), NLP.INSTANCE.getReplaceRange(4, "at (3pm) ok",
                new NLPResult(4, 4, "TimeX|T15:00|Time", "exact_time", "3pm)")));
        assertEquals(new Triple<>(4, 7, "3pm"), NLP.INSTANCE.getReplaceRange(4, "at (3pm) ok",
                new NLPResult(3, 4, "TimeX|T15:00|Time", "exact_time", "3pm")));
    }
}
