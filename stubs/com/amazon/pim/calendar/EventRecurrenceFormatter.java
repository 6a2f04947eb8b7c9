// Stand-in for the Amazon calendar library's EventRecurrenceFormatter (served by no registry): a repeat rule in
// words ("Weekly on MO, WE", "Every 2 days, 5 times", "Monthly until 20260101").
package com.amazon.pim.calendar;

import android.content.res.Resources;

import net.fortuna.ical4j.model.Recur;

import java.util.Locale;

public class EventRecurrenceFormatter {
    private EventRecurrenceFormatter() {
    }

    /** The rule in words, or null when there is none to tell. */
    public static String getRepeatString(Resources res, EventRecurrence recurrence) {
        Recur recur = recurrence.mRecur;
        if (recur == null || recur.getFrequency() == null) {
            return null;
        }
        String freq = recur.getFrequency().toLowerCase(Locale.ROOT);
        int interval = recur.getInterval();
        StringBuilder text = new StringBuilder();
        if (interval > 1) {
            String unit = freq.equals("daily") ? "day" : freq.substring(0, freq.length() - 2);
            text.append("Every ").append(interval).append(' ').append(unit).append('s');
        } else {
            text.append(Character.toUpperCase(freq.charAt(0))).append(freq.substring(1));
        }
        if (!recur.getDayList().isEmpty()) {
            text.append(" on ").append(recur.getDayList().toString().replace(",", ", "));
        }
        if (recur.getCount() > 0) {
            text.append(", ").append(recur.getCount()).append(" times");
        } else if (recur.getUntil() != null) {
            text.append(" until ").append(recur.getUntil());
        }
        return text.toString();
    }
}
