/*
 * Holds one alarm's fields as a plain mutable record and converts them between three forms: a JSON
 * object, a JSON array string holding many alarms, and the emailcommon provider Alarm. The JSON
 * constructor and toJSON use the same eleven keys, so fromJSONArray reads the array format that
 * toJSONArray writes. toAlarm copies each field through setters into a new provider object. equals
 * and hashCode cover the same eleven fields, so alarms can be compared or deduplicated after
 * conversion.
 */
package com.velberia.mail.providers;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm {
    public int actionType;
    public int triggerType;
    public String action;
    public String trigger;
    public String description;
    public String summary;
    public String attendee;
    public String duration;
    public int repeat;
    public String attach;
    public long eventKey;

    /**
     * Leaves every field at its Java default: ints and eventKey are 0, and strings are null.
     */
    public Alarm() {

    }

    /**
     * An absent key falls back instead of failing: ints and eventKey become 0, and strings become
     * the empty string because optString returns "" for a missing key. For example, {"repeat":2}
     * yields repeat 2 and action "".
     */
    public Alarm(JSONObject jsonObject) {
        this.actionType = jsonObject.optInt("actionType", 0);
        this.triggerType = jsonObject.optInt("triggerType", 0);
        this.action = jsonObject.optString("action");
        this.trigger = jsonObject.optString("trigger");
        this.description = jsonObject.optString("description");
        this.summary = jsonObject.optString("summary");
        this.attendee = jsonObject.optString("attendee");
        this.duration = jsonObject.optString("duration");
        this.repeat = jsonObject.optInt("repeat", 0);
        this.attach = jsonObject.optString("attach");
        this.eventKey = jsonObject.optLong("eventKey", 0L);
    }

    /**
     * Builds a new provider Alarm on each call and copies all eleven fields one to one, so later
     * changes to this object do not reach the returned one.
     */
    public com.android.emailcommon.provider.Alarm toAlarm() {
        com.android.emailcommon.provider.Alarm alarm = new com.android.emailcommon.provider.Alarm();
        alarm.setActionType(this.actionType);
        alarm.setAction(this.action);
        alarm.setTrigger(this.trigger);
        alarm.setTriggerType(this.triggerType);
        alarm.setDescription(this.description);
        alarm.setSummary(this.summary);
        alarm.setAttendee(this.attendee);
        alarm.setDuration(this.duration);
        alarm.setRepeat(this.repeat);
        alarm.setAttach(this.attach);
        alarm.setEventKey(this.eventKey);
        return alarm;
    }

    /**
     * Writes the same keys the JSON constructor reads, so the two stay paired. A key renamed here
     * must be renamed there as well.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject content = new JSONObject();
        content.put("actionType", this.actionType);
        content.put("triggerType", this.triggerType);
        content.put("action", this.action);
        content.put("trigger", this.trigger);
        content.put("description", this.description);
        content.put("summary", this.summary);
        content.put("attendee", this.attendee);
        content.put("duration", this.duration);
        content.put("repeat", this.repeat);
        content.put("attach", this.attach);
        content.put("eventKey", this.eventKey);
        return content;
    }

    /**
     * A null collection gives null rather than "[]", while an empty one gives "[]". Elements keep
     * the collection's iteration order. The checked JSONException is rethrown as
     * IllegalArgumentException so callers need no try block.
     */
    public static String toJSONArray(Collection<? extends Alarm> alarms) {
        if (alarms == null) {
            return null;
        }
        JSONArray alarmArray = new JSONArray();
        try {
            for (Alarm reminder : alarms) {
                alarmArray.put(reminder.toJSON());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return alarmArray.toString();
    }

    /**
     * A null string gives an empty, mutable list, never null. Text that isn't a JSON array, or an
     * element that isn't an object, throws IllegalArgumentException wrapping the parse error, so
     * no partial list is returned.
     */
    public static List<Alarm> fromJSONArray(String alarmString) {
        List<Alarm> result = Lists.newArrayList();
        if (alarmString == null) {
            return result;
        }
        try {
            JSONArray alarms = new JSONArray(alarmString);
            for (int i = 0; i < alarms.length(); i++) {
                result.add(new Alarm(alarms.getJSONObject(i)));
            }

        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain Alarm even
     * when every field matches. Primitives are compared first, then the strings are compared
     * null-safely with Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Alarm alarm = (Alarm) o;

        if (actionType != alarm.actionType) return false;
        if (triggerType != alarm.triggerType) return false;
        if (repeat != alarm.repeat) return false;
        if (eventKey != alarm.eventKey) return false;
        if (!Objects.equals(action, alarm.action))
            return false;
        if (!Objects.equals(trigger, alarm.trigger))
            return false;
        if (!Objects.equals(description, alarm.description))
            return false;
        if (!Objects.equals(summary, alarm.summary))
            return false;
        if (!Objects.equals(attendee, alarm.attendee))
            return false;
        if (!Objects.equals(duration, alarm.duration))
            return false;
        return Objects.equals(attach, alarm.attach);

    }

    /**
     * Hashes exactly the fields that equals compares, so equal alarms always produce the same
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(actionType, triggerType, action, trigger, description, summary, attendee, duration, repeat, attach, eventKey);
    }

    /**
     * Wraps string fields in single quotes, so a null prints as 'null' and an empty string prints
     * as ''.
     */
    @Override
    public String toString() {
        return "Alarm{" +
                "actionType=" + actionType +
                ", triggerType=" + triggerType +
                ", action='" + action + '\'' +
                ", trigger='" + trigger + '\'' +
                ", description='" + description + '\'' +
                ", summary='" + summary + '\'' +
                ", attendee='" + attendee + '\'' +
                ", duration='" + duration + '\'' +
                ", repeat=" + repeat +
                ", attach='" + attach + '\'' +
                ", eventKey=" + eventKey +
                '}';
    }
}
