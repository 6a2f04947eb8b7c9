/*
 * Maps a row of the timezone table, holding tzid and tzurl strings keyed to a message and an
 * event, and carries an in-memory list of Observance objects. toContentValues and restore cover
 * only messageKey, eventKey, tzId and tzUrl, plus the row id on restore; the observance list is
 * neither written nor loaded here and is left out of equals and hashCode. CONTENT_URI is null
 * until init() runs.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

/**
 * 时区类
 */
public final class TimeZone extends EmailContent{
  /**
   * content provider url
   */
  public static Uri CONTENT_URI;
  /**
   * 表名
   */
  public static final String TABLE_NAME="timezone";

  /**
   * 表各字段
   */
  public interface TimeZoneColumn{
    /**
     * _ID is read by restore but not written by toContentValues.
     */
    String _ID="_id";
    String MESSAGE_KEY="messageKey";
    String EVENT_KEY="eventKey";
    String TZID="tzid";
    String TZURL="tzurl";
  }

  // column id
  public static final int CONTENT_ID_COLUMN = 0;
  public static final int CONTENT_MESSAGE_KEY_COLUMN = 1;
  public static final int CONTENT_EVENT_KEY_COLUMN = 2;
  public static final int CONTENT_TZID_COLUMN = 3;
  public static final int CONTENT_TZURL_COLUMN = 4;

  /**
   * 内容字段
   */
  public static final String[] CONTENT_PROJECTION = {
          TimeZoneColumn._ID,
          TimeZoneColumn.MESSAGE_KEY,
          TimeZoneColumn.EVENT_KEY,
          TimeZoneColumn.TZID,
          TimeZoneColumn.TZURL};

  public static void init(){
    CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/timezone");
  }

  private long messageKey;
  private long eventKey;
  private String tzId;
  private String tzUrl;

  @Override
  public ContentValues toContentValues() {
    ContentValues values=new ContentValues();
    values.put(TimeZoneColumn.MESSAGE_KEY,messageKey);
    values.put(TimeZoneColumn.EVENT_KEY,eventKey);
    values.put(TimeZoneColumn.TZID,tzId);
    values.put(TimeZoneColumn.TZURL,tzUrl);
    return values;
  }

  @Override
  public void restore(Cursor cursor) {
    // Reads by fixed index, so the cursor must come from a CONTENT_PROJECTION query; observances
    // is not touched and keeps whatever list it already holds.
    mBaseUri=CONTENT_URI;
    mId=cursor.getLong(CONTENT_ID_COLUMN);
    messageKey=cursor.getLong(CONTENT_MESSAGE_KEY_COLUMN);
    eventKey=cursor.getLong(CONTENT_EVENT_KEY_COLUMN);
    tzId=cursor.getString(CONTENT_TZID_COLUMN);
    tzUrl=cursor.getString(CONTENT_TZURL_COLUMN);
  }

  public long getMessageKey() {
    return messageKey;
  }

  public void setMessageKey(long messageKey) {
    this.messageKey = messageKey;
  }

  public long getEventKey(){
    return eventKey;
  }

  public void setEventKey(long eventKey){
    this.eventKey=eventKey;
  }

  public String getTzId() {
    return tzId;
  }

  public void setTzId(String tzId) {
    this.tzId = tzId;
  }

  public String getTzUrl() {
    return tzUrl;
  }

  public void setTzUrl(String tzUrl) {
    this.tzUrl = tzUrl;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    TimeZone timeZone = (TimeZone) o;
    // Compares the two keys and two strings only; mId and the observance list are ignored, so
    // timezones with different observances can be equal.
    return messageKey == timeZone.messageKey &&
            eventKey == timeZone.eventKey &&
            Objects.equals(tzId, timeZone.tzId) &&
            Objects.equals(tzUrl, timeZone.tzUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(messageKey, eventKey, tzId, tzUrl);
  }

  /**
   * Starts as an empty mutable list, so getObservances returns non-null unless setObservances was
   * given null; the getter hands out this list itself and the setter stores the given reference,
   * so changes through either are shared with the caller.
   */
  private List<Observance> observances=Lists.newArrayList();

  public List<Observance> getObservances() {
    return observances;
  }

  public void setObservances(List<Observance> observances) {
    this.observances = observances;
  }
}
