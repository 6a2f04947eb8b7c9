/*
 * Parcelable, JSON-convertible copy of an event record tied to a message key. It can be built from
 * an EmailContent.Event, a JSONObject or a Parcel, and toJson turns it back into JSON, which
 * toString also returns. equals compares all eleven fields, while hashCode hashes that JSON text,
 * so objects with equal fields also hash alike. The field order written by writeToParcel must
 * match the order read by the Parcel constructor exactly.
 */
package com.android.email.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.EmailContent;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UiEvent implements Parcelable {
    /**
     * Parcel calls this to rebuild instances through the protected Parcel constructor, and to
     * allocate arrays of them.
     */
    public static final Creator<UiEvent> CREATOR = new Creator<UiEvent>() {
        @Override
        public UiEvent createFromParcel(Parcel in) {
            return new UiEvent(in);
        }

        @Override
        public UiEvent[] newArray(int size) {
            return new UiEvent[size];
        }
    };
    private int allDay;
    private String description;
    private long dtend;
    private long dtstamp;
    private long dtstart;
    private String eventLocation;
    private int eventStatus;
    private long messageKey;
    private int reminder;
    private String title;
    private String uid;

    /**
     * Leaves every numeric field at 0 and every string at null, so callers fill it through the
     * setters.
     */
    public UiEvent() {
    }

    /**
     * Returns null for null input, and also for malformed JSON after logging the parse error.
     * Missing keys fall back to the opt defaults, so fromJson("{}") yields an event with an empty
     * uid and all times at zero.
     */
    public static UiEvent fromJson(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new UiEvent(new JSONObject(data));
        } catch (JSONException e) {
            LogUtils.errorMessage(e.getMessage());
            return null;
        }
    }

    public static String toJson(UiEvent data) {
        if (data == null) {
            return null;
        }
        // The message key is written under the lower-case key "messagekey", the same key the
        // JSONObject constructor reads. Renaming either side would drop the value on a round trip.
        // Android's JSONObject.put removes the key when the value is null, so null strings are
        // left out and come back as empty strings from optString.
        JSONObject value = new JSONObject();
        try {
            value.put("uid", data.uid);
            value.put("dtstamp", data.dtstamp);
            value.put("dtstart", data.dtstart);
            value.put("dtend", data.dtend);
            value.put("messagekey", data.messageKey);
            value.put("allDay", data.allDay);
            value.put("eventLocation", data.eventLocation);
            value.put("description", data.description);
            value.put("title", data.title);
            value.put("eventStatus", data.eventStatus);
            value.put("reminder", data.reminder);
            return value.toString();
        } catch (JSONException e) {
            LogUtils.errorMessage(e.getMessage());
            return null;
        }
    }

    public int getAllDay() {
        return this.allDay;
    }

    public String getDescription() {
        return this.description;
    }

    public long getDtend() {
        return this.dtend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDtstamp() {
        return this.dtstamp;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // same starts true and is cleared if any field differs. TextUtils.equals treats two null
        // strings as equal.
        boolean same = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UiEvent event = (UiEvent) obj;
        if (!(TextUtils.equals(this.uid, event.uid) && this.dtstamp == event.dtstamp && this.messageKey == event.messageKey && this.dtstart == event.dtstart && this.dtend == event.dtend && this.eventStatus == event.eventStatus && this.allDay == event.allDay && this.reminder == event.reminder && TextUtils.equals(this.eventLocation, event.eventLocation) && TextUtils.equals(this.title, event.title) && TextUtils.equals(this.description, event.description))) {
            same = false;
        }
        return same;
    }

    public long getDtstart() {
        return this.dtstart;
    }

    public String getEventLocation() {
        return this.eventLocation;
    }

    public long getMessageKey() {
        return this.messageKey;
    }

    @Override
    public int hashCode() {
        // Hashes the JSON text instead of the individual fields. Any field that changes the JSON
        // also changes the hash.
        return Objects.hash(toString());
    }

    public int getReminder() {
        return this.reminder;
    }

    public int getEventStatus() {
        return this.eventStatus;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUid() {
        return this.uid;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public void setDtstamp(long dtstamp) {
        this.dtstamp = dtstamp;
    }

    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public void setMessageKey(long messageKey) {
        this.messageKey = messageKey;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    @Override
    @NonNull
    public String toString() {
        // Returns the same JSON text as toJson, which hashCode relies on.
        return toJson(this);
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is uid, the four long values, allDay, the three strings, then
        // eventStatus and reminder. The Parcel constructor reads in exactly this order.
        dest.writeString(this.uid);
        dest.writeLong(this.dtstamp);
        dest.writeLong(this.dtstart);
        dest.writeLong(this.dtend);
        dest.writeLong(this.messageKey);
        dest.writeInt(this.allDay);
        dest.writeString(this.eventLocation);
        dest.writeString(this.description);
        dest.writeString(this.title);
        dest.writeInt(this.eventStatus);
        dest.writeInt(this.reminder);
    }

    public UiEvent(EmailContent.Event event) {
        // Copies each field one for one from the stored event, with no null check on event.
        this.uid = event.uid;
        this.dtstamp = event.dtstamp;
        this.dtstart = event.dtstart;
        this.dtend = event.dtend;
        this.messageKey = event.messageKey;
        this.allDay = event.allDay;
        this.eventLocation = event.eventLocation;
        this.description = event.description;
        this.title = event.title;
        this.eventStatus = event.eventStatus;
        this.reminder = event.reminder;
    }

    public UiEvent(JSONObject value) {
        // optString, optLong and optInt return an empty string or 0 for missing or mistyped keys,
        // so this constructor never throws on incomplete JSON.
        this.uid = value.optString("uid");
        this.dtstamp = value.optLong("dtstamp");
        this.dtstart = value.optLong("dtstart");
        this.dtend = value.optLong("dtend");
        this.messageKey = value.optLong("messagekey");
        this.allDay = value.optInt("allDay");
        this.eventLocation = value.optString("eventLocation");
        this.description = value.optString("description");
        this.title = value.optString("title");
        this.eventStatus = value.optInt("eventStatus");
        this.reminder = value.optInt("reminder");
    }

    protected UiEvent(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Swapping any two reads of the same type
        // silently mixes up their values.
        this.uid = in.readString();
        this.dtstamp = in.readLong();
        this.dtstart = in.readLong();
        this.dtend = in.readLong();
        this.messageKey = in.readLong();
        this.allDay = in.readInt();
        this.eventLocation = in.readString();
        this.description = in.readString();
        this.title = in.readString();
        this.eventStatus = in.readInt();
        this.reminder = in.readInt();
    }
}
