package com.email.sdk.mail.providers;

import com.velberia.mail.providers.Address;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A meeting as compose hands it to the provider with a draft (the "events" of its bundle, a JSON list): the
 * event (under the Event table's column names, as Event reads them) with its title, time zone and attendees.
 */
public class CalendarEventInfo extends CalendarEvent {
    private String summary = "";
    private String timeZone = "";
    private List<Address> attendees = new ArrayList<>();

    public CalendarEventInfo(JSONObject object) {
        super();
        new com.velberia.mail.providers.Event(object).cloneTo(this);
        dtstamp = object.optLong("dtstamp", 0);
        allDay = object.optInt("allDay", 0);
        summary = object.optString("title");
        timeZone = object.optString("eventTimezone");
        attendees = new ArrayList<>(Arrays.asList(Address.parse(object.optString("attendees"))));
    }

    public String getUid() { return uid; }

    public String getDescription() { return description; }

    public String getSummary() { return summary; }

    public String getTimeZone() { return timeZone; }

    public List<Address> getAttendees() { return attendees; }

    /** The events of a JSON list; none for a missing list. Malformed JSON throws IllegalArgumentException. */
    public static List<CalendarEventInfo> parseList(String arrayJson) {
        List<CalendarEventInfo> events = new ArrayList<>();
        if (arrayJson == null) return events;
        try {
            JSONArray array = new JSONArray(arrayJson);
            for (int i = 0; i < array.length(); i++) {
                events.add(new CalendarEventInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return events;
    }
}
