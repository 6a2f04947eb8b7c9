package com.android.email.nlp;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A date found in a message without its year: its month and day, in the coming year. */
@RunWith(RobolectricTestRunner.class)
public class NLPTimexHandlerTest {

    @Test
    public void aMonthAndDayWithoutYearKeepsTheDay() {
        // Two months ahead, so the date is still to come this year or falls in the next.
        LocalDate date = LocalDate.now().plusMonths(2).withDayOfMonth(15);
        String html = NLP.INSTANCE.rewriteWithRecurrence(new NLPResult(4, 0,
                String.format("TimeX|XXXX-%02d-15|Date", date.getMonthValue()), "date", "15th"), "15th");
        NLPDateTime marked = NLPDateTimeKt.fromJson(
                Jsoup.parse(html).selectFirst("span.nlp-elements-email").attr("title"));
        assertEquals(date.atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), marked.getTime());
    }
}
