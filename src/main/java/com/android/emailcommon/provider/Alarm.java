/*
 * Represents one row of the Alarm table as an EmailContent record, with eleven data fields plus
 * the row ID and base URI inherited from EmailContent. Rows come in through the Cursor constructor
 * or restore, which read columns by the fixed COLUMN_ indices into CONTENT_PROJECTION. They go out
 * through toContentValues for writes, or through toUiAlarm for the UI-side Alarm type. init must
 * run before restore, because restore copies CONTENT_URI into mBaseUri. Equality and hashing cover
 * the eleven data fields only.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Objects;

public final class Alarm extends EmailContent {
    public static final String TABLE_NAME = "Alarm";
    /**
     * Null until init() runs, which builds it from the parent CONTENT_URI with /alarm appended.
     */
    public static Uri CONTENT_URI;
    /**
     * Each COLUMN_ constant below is the index of its column in this array, and restore reads by
     * those indices. Adding or moving a column here therefore needs a matching index change.
     */
    public static String[] CONTENT_PROJECTION = new String[]{AlarmColumns.ID, AlarmColumns.ACTION_TYPE,
            AlarmColumns.TRIGGER_TYPE, AlarmColumns.ACTION, AlarmColumns.TRIGGER,
            AlarmColumns.DESCRIPTION, AlarmColumns.SUMMARY,
            AlarmColumns.ATTENDEE, AlarmColumns.DURATION,
            AlarmColumns.REPEAT, AlarmColumns.ATTACH,
            AlarmColumns.EVENT_KEY};
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_ACTION_TYPE = 1;
    public static final int COLUMN_TRIGGER_TYPE = 2;
    public static final int COLUMN_ACTION = 3;
    public static final int COLUMN_TRIGGER = 4;
    public static final int COLUMN_DESCRIPTION = 5;
    public static final int COLUMN_SUMMARY = 6;
    public static final int COLUMN_ATTENDEE = 7;
    public static final int COLUMN_DURATION = 8;
    public static final int COLUMN_REPEAT = 9;
    public static final int COLUMN_ATTACH = 10;
    public static final int COLUMN_EVENT_KEY = 11;
    /**
     * Values meant for actionType; setActionType does not check them, so any int is stored.
     */
    public static final int ACTION_DISPLAY = 0;
    public static final int ACTION_AUDIO = 1;
    public static final int ACTION_EMAIL = 2;
    /**
     * Values meant for triggerType, which setTriggerType likewise does not check.
     */
    public static final int TRIGGER_RELATED_START = 0;
    public static final int TRIGGER_RELATED_END = 1;
    private String action;
    private String attach;
    private String attendee;
    private String description;
    private String duration;
    private long eventKey;
    private int repeat;
    private String summary;
    private String trigger;
    private int actionType;
    private int triggerType;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAttendee() {
        return attendee;
    }

    public void setAttendee(String attendee) {
        this.attendee = attendee;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public long getEventKey() {
        return eventKey;
    }

    public void setEventKey(long eventKey) {
        this.eventKey = eventKey;
    }

    public static void init() {
        CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/alarm");
    }

    /**
     * Carries every data field but not the row ID, so the result fits an insert or an update
     * addressed by URI. A null String field is stored as a null value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(AlarmColumns.ACTION_TYPE, this.actionType);
        values.put(AlarmColumns.TRIGGER_TYPE, this.triggerType);
        values.put(AlarmColumns.ACTION, this.action);
        values.put(AlarmColumns.TRIGGER, this.trigger);
        values.put(AlarmColumns.DESCRIPTION, this.description);
        values.put(AlarmColumns.SUMMARY, this.summary);
        values.put(AlarmColumns.ATTENDEE, this.attendee);
        values.put(AlarmColumns.DURATION, this.duration);
        values.put(AlarmColumns.REPEAT, this.repeat);
        values.put(AlarmColumns.ATTACH, this.attach);
        values.put(AlarmColumns.EVENT_KEY, this.eventKey);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        // Read from the static field at call time, so it is null if init has not yet run.
        this.mBaseUri = CONTENT_URI;
        this.mId = cursor.getLong(COLUMN_ID);
        this.actionType = cursor.getInt(COLUMN_ACTION_TYPE);
        this.triggerType = cursor.getInt(COLUMN_TRIGGER_TYPE);
        this.action = cursor.getString(COLUMN_ACTION);
        this.trigger = cursor.getString(COLUMN_TRIGGER);
        this.description = cursor.getString(COLUMN_DESCRIPTION);
        this.summary = cursor.getString(COLUMN_SUMMARY);
        this.attendee = cursor.getString(COLUMN_ATTENDEE);
        this.duration = cursor.getString(COLUMN_DURATION);
        this.repeat = cursor.getInt(COLUMN_REPEAT);
        this.attach = cursor.getString(COLUMN_ATTACH);
        this.eventKey = cursor.getLong(COLUMN_EVENT_KEY);
    }

    /**
     * Fills every field from the cursor's current row. The cursor must already be positioned and
     * must follow the CONTENT_PROJECTION column order.
     */
    public Alarm(Cursor cursor) {
        restore(cursor);
    }

    public Alarm() {
    }

    /**
     * Copies the eleven data fields one by one; the row ID and base URI are not copied.
     */
    public com.velberia.mail.providers.Alarm toUiAlarm() {
        com.velberia.mail.providers.Alarm uiAlarm = new com.velberia.mail.providers.Alarm();
        uiAlarm.actionType = this.actionType;
        uiAlarm.action = this.action;
        uiAlarm.triggerType = this.triggerType;
        uiAlarm.trigger = this.trigger;
        uiAlarm.description = this.description;
        uiAlarm.summary = this.summary;
        uiAlarm.attendee = this.attendee;
        uiAlarm.duration = this.duration;
        uiAlarm.repeat = this.repeat;
        uiAlarm.attach = this.attach;
        uiAlarm.eventKey = this.eventKey;
        return uiAlarm;
    }

    /**
     * Two alarms from different rows with the same data compare equal, since mId is not compared;
     * a null argument returns false.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Alarm alarm = (Alarm) o;
        if (this.actionType == alarm.actionType && this.triggerType == alarm.triggerType && this.repeat == alarm.repeat && this.eventKey == alarm.eventKey && Objects.equals(this.action, alarm.action) && Objects.equals(this.trigger, alarm.trigger) && Objects.equals(this.description, alarm.description) && Objects.equals(this.summary, alarm.summary) && Objects.equals(this.attendee, alarm.attendee) && Objects.equals(this.duration, alarm.duration) && Objects.equals(this.attach, alarm.attach)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Hashes the same eleven fields that equals compares, which keeps the two consistent.
        return Objects.hash(Integer.valueOf(this.actionType), Integer.valueOf(this.triggerType), this.action, this.trigger, this.description, this.summary, this.attendee, this.duration, Integer.valueOf(this.repeat), this.attach, Long.valueOf(this.eventKey));
    }

    /**
     * Column names shared by the projection and toContentValues. ID is the row ID column that
     * restore reads into mId.
     */
    public interface AlarmColumns {
        public static final String ACTION = "action";
        public static final String ACTION_TYPE = "actionType";
        public static final String ATTACH = "attach";
        public static final String ATTENDEE = "attendee";
        public static final String DESCRIPTION = "description";
        public static final String DURATION = "duration";
        public static final String EVENT_KEY = "eventKey";
        public static final String ID = "_id";
        public static final String REPEAT = "repeat";
        public static final String SUMMARY = "summary";
        public static final String TRIGGER = "trigger";
        public static final String TRIGGER_TYPE = "triggerType";
    }
}
