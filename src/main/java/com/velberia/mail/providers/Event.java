/*
 * Holds one calendar event as public fields and converts it to and from org.json objects under
 * fixed keys, such as sync_data2 for uid and rrule for recurrence. The JSON constructor reads the
 * same keys that toJSON writes, and the static helpers apply both directions to whole lists
 * carried as JSON array text. Alarms are nested through Alarm's own array helpers. Equality and
 * hashing cover every field, with alarms compared in order.
 */
package com.velberia.mail.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public String uid;
    public long dtstamp;
    public int allDay;
    public long dtstart;
    public long dtend;
    /**
     * These start empty so a no-argument Event has non-null text fields; the JSON constructor
     * replaces them with optString results, which are empty strings for missing keys.
     */
    public String location = "";
    public String description = "";
    public String recurrence = "";
    public List<Alarm> alarms = Lists.newArrayList();

    public Event() {
        uid = "";
    }

    /**
     * Missing dtstamp and allDay read as 0, but a missing dtstart or dtend takes the clock time at
     * construction, so two parses of the same incomplete object can differ.
     */
    public Event(final JSONObject object) {
        uid = object.optString("sync_data2");
        dtstamp = object.optLong("dtstamp", 0);
        allDay = object.optInt("allDay", 0);
        dtstart = object.optLong("dtstart", System.currentTimeMillis());
        dtend = object.optLong("dtend", System.currentTimeMillis());
        location = object.optString("eventLocation");
        description = object.optString("description");
        recurrence = object.optString("rrule");
        alarms = Alarm.fromJSONArray(object.optString("alarm"));
    }


    /**
     * Overwrites the target's fields from this one; the target gets its own new alarm list holding
     * the same Alarm objects, so adding or removing alarms on one event leaves the other's list
     * unchanged, and a null list stays null.
     */
    public void cloneTo(final Event event) {
        event.uid = uid;
        event.dtstart = dtstart;
        event.dtend = dtend;
        event.location = location;
        event.description = description;
        event.recurrence = recurrence;
        if (alarms != null) {
            event.alarms = Lists.newArrayList();
            if (!alarms.isEmpty()) {
                event.alarms.addAll(alarms);
            }
        } else {
            event.alarms = null;
        }
    }


    public JSONObject toJSON() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("sync_data2", uid);
        object.put("dtstamp", dtstamp);
        object.put("allDay", allDay);
        object.put("dtstart", dtstart);
        object.put("dtend", dtend);
        object.put("eventLocation", location);
        object.put("description", description);
        object.put("rrule", recurrence);
        object.put("alarm", Alarm.toJSONArray(alarms));
        return object;
    }


    /**
     * Null input gives null and an empty collection gives "[]"; a JSONException from any element
     * becomes an IllegalArgumentException.
     */
    @Nullable
    public static String toJSONArray(@Nullable final Collection<? extends Event> events) {
        if (events == null) {
            return null;
        }

        final JSONArray array = new JSONArray();
        try {
            for (Event c : events) {
                array.put(c.toJSON());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

        return array.toString();
    }


    /**
     * Never returns null: null text yields an empty list, while malformed text or a non-object
     * element throws IllegalArgumentException.
     */
    @NonNull
    public static List<Event> fromJSONArray(@Nullable final String arrayJson) {
        final List<Event> res = Lists.newArrayList();
        if (arrayJson != null) {
            try {
                final JSONArray array = new JSONArray(arrayJson);
                for (int i = 0; i < array.length(); i++) {
                    res.add(new Event(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return res;
    }


    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Event event = (Event) o;
        // Alarms must match element by element in order, consistent with hashCode hashing the
        // list.
        return dtstamp == event.dtstamp && allDay == event.allDay && dtstart == event.dtstart
                && dtend == event.dtend && Objects.equals(uid, event.uid) && Objects.equals(location,
                event.location) && Objects.equals(description, event.description) && Objects.equals(
                recurrence, event.recurrence) && Iterables.elementsEqual(alarms, event.alarms);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, dtstamp, allDay, dtstart, dtend, location, description, recurrence, alarms);
    }

    @Override
    public String toString() {
        return "Event{" +
                "uid='" + uid + '\'' +
                ", dtstamp=" + dtstamp +
                ", allDay=" + allDay +
                ", dtstart=" + dtstart +
                ", dtend=" + dtend +
                ", location='" + location + '\'' +
                ", description='" + description + '\'' +
                ", recurrence='" + recurrence + '\'' +
                ", alarms=" + alarms +
                '}';
    }
}
