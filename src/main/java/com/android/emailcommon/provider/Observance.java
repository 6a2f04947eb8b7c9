/*
 * Maps one row of the observance table, keyed to a message, an event and a timezone through
 * messageKey, eventKey and timezoneKey, with the remaining fields held as strings. toContentValues
 * writes the eleven data columns and restore reads them back by fixed index from a cursor built
 * with CONTENT_PROJECTION. CONTENT_URI is null until init() runs, and restore copies its current
 * value into mBaseUri. Equality and hashing use all eleven data fields but not mId.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Objects;

/**
 * observance
 */
public final class Observance extends EmailContent{
  /**
   * content provider url
   */
  public static Uri CONTENT_URI;
  /**
   * table name
   */
  public static final String TABLE_NAME="observance";

  /**
   * columns
   */
  public interface ObservanceColumn{
    /**
     * _ID is read by restore but not written by toContentValues. RRULE maps to the column name
     * "rule", so selections on this table must use that string rather than "rrule".
     */
    String _ID="_id";
    String MESSAGE_KEY="messageKey";
    String EVENT_KEY="eventKey";
    String TIMEZONE_KEY="timezoneKey";
    String NAME="name";
    String DTSTART="dtstart";
    String TZ_OFFSET_FROM="tz_offset_from";
    String TZ_OFFSET_TO="tz_offset_to";
    String TZ_NAME="tz_name";
    String RDATE="rdate";
    String RRULE="rule";
    String COMMENT="comment";
  }

  /**
   * 内容id栏位
   */
  public static final int CONTENT_ID_COLUMN=0;
  /**
   * The indices 0 to 11 follow CONTENT_PROJECTION order one to one; restore depends on that match,
   * so adding or moving a column means updating both together.
   */
  public static final int CONTENT_MESSAGE_KEY_COLUMN = 1;
  public static final int CONTENT_EVENT_KEY_COLUMN = 2;
  public static final int CONTENT_TIMEZONE_KEY_COLUMN = 3;
  public static final int CONTENT_NAME_COLUMN = 4;
  public static final int CONTENT_DTSTART_COLUMN = 5;
  public static final int CONTENT_TZ_OFFSET_FROM = 6;
  public static final int CONTENT_TZ_OFFSET_TO_COLUMN = 7;
  public static final int CONTENT_TZ_NAME_COLUMN = 8;
  public static final int CONTENT_RDATE_COLUMN = 9;
  public static final int CONTENT_RRULE_COLUMN = 10;
  public static final int CONTENT_COMMENT_COLUMN = 11;

  /**
   * 内容字段定义
   */
  public static final String[] CONTENT_PROJECTION = {
          ObservanceColumn._ID,
          ObservanceColumn.MESSAGE_KEY,
          ObservanceColumn.EVENT_KEY,
          ObservanceColumn.TIMEZONE_KEY,
          ObservanceColumn.NAME,
          ObservanceColumn.DTSTART,
          ObservanceColumn.TZ_OFFSET_FROM,
          ObservanceColumn.TZ_OFFSET_TO,
          ObservanceColumn.TZ_NAME,
          ObservanceColumn.RDATE,
          ObservanceColumn.RRULE,
          ObservanceColumn.COMMENT};

  /**
   * Builds CONTENT_URI by appending /observance to EmailContent.CONTENT_URI; until this runs the
   * field is null.
   */
  public static void init(){
    CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/observance");
  }

  /**
   * messageKey
   */
  private long messageKey;
  /**
   * 待办event_id
   */
  private long eventKey;
  /**
   * timezoneKey is a third long key beside messageKey and eventKey; all three default to 0 and
   * that 0 is written when left unset.
   */
  private long timezoneKey;
  private String name;
  /**
   * dtstart, the two offsets, rdate and rrule are kept as raw strings; nothing here parses or
   * checks them, and a null field is written as a null column value.
   */
  private String dtstart;
  private String tzOffsetFrom;
  private String tzOffsetTo;
  private String tzName;
  private String rdate;
  private String rrule;
  private String comment;

  @Override
  public ContentValues toContentValues() {
    // Puts every data field under its column name; _id is left out, so the values carry no row id.
    ContentValues values=new ContentValues();
    values.put(ObservanceColumn.MESSAGE_KEY,messageKey);
    values.put(ObservanceColumn.EVENT_KEY,eventKey);
    values.put(ObservanceColumn.TIMEZONE_KEY,timezoneKey);
    values.put(ObservanceColumn.NAME,name);
    values.put(ObservanceColumn.DTSTART,dtstart);
    values.put(ObservanceColumn.TZ_OFFSET_FROM,tzOffsetFrom);
    values.put(ObservanceColumn.TZ_OFFSET_TO,tzOffsetTo);
    values.put(ObservanceColumn.TZ_NAME,tzName);
    values.put(ObservanceColumn.RDATE,rdate);
    values.put(ObservanceColumn.RRULE,rrule);
    values.put(ObservanceColumn.COMMENT,comment);

    return values;
  }

  @Override
  public void restore(Cursor cursor) {
    // Reads every column by its fixed index, so the cursor must come from a CONTENT_PROJECTION
    // query; mBaseUri is set from CONTENT_URI as it stands now.
    mBaseUri = CONTENT_URI;
    mId=cursor.getLong(CONTENT_ID_COLUMN);
    messageKey=cursor.getLong(CONTENT_MESSAGE_KEY_COLUMN);
    eventKey=cursor.getLong(CONTENT_EVENT_KEY_COLUMN);
    timezoneKey=cursor.getLong(CONTENT_TIMEZONE_KEY_COLUMN);
    name=cursor.getString(CONTENT_NAME_COLUMN);
    dtstart=cursor.getString(CONTENT_DTSTART_COLUMN);
    tzOffsetFrom=cursor.getString(CONTENT_TZ_OFFSET_FROM);
    tzOffsetTo=cursor.getString(CONTENT_TZ_OFFSET_TO_COLUMN);
    tzName=cursor.getString(CONTENT_TZ_NAME_COLUMN);
    rdate=cursor.getString(CONTENT_RDATE_COLUMN);
    rrule=cursor.getString(CONTENT_RRULE_COLUMN);
    comment=cursor.getString(CONTENT_COMMENT_COLUMN);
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

  public long getTimezoneKey() {
    return timezoneKey;
  }

  public void setTimezoneKey(long timezoneKey) {
    this.timezoneKey = timezoneKey;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDtstart() {
    return dtstart;
  }

  public void setDtstart(String dtstart) {
    this.dtstart = dtstart;
  }

  public String getTzOffsetFrom() {
    return tzOffsetFrom;
  }

  public void setTzOffsetFrom(String tzOffsetFrom) {
    this.tzOffsetFrom = tzOffsetFrom;
  }

  public String getTzOffsetTo() {
    return tzOffsetTo;
  }

  public void setTzOffsetTo(String tzOffsetTo) {
    this.tzOffsetTo = tzOffsetTo;
  }

  public String getTzName() {
    return tzName;
  }

  public void setTzName(String tzName) {
    this.tzName = tzName;
  }

  public String getRdate() {
    return rdate;
  }

  public void setRdate(String rdate) {
    this.rdate = rdate;
  }

  public String getRrule() {
    return rrule;
  }

  public void setRrule(String rrule) {
    this.rrule = rrule;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Observance that = (Observance) o;
    // Compares the three keys with == and the eight strings with Objects.equals, so two nulls
    // match; mId is not compared.
    return messageKey == that.messageKey &&
            eventKey == that.eventKey &&
            timezoneKey == that.timezoneKey &&
            Objects.equals(name, that.name) &&
            Objects.equals(dtstart, that.dtstart) &&
            Objects.equals(tzOffsetFrom, that.tzOffsetFrom) &&
            Objects.equals(tzOffsetTo, that.tzOffsetTo) &&
            Objects.equals(tzName, that.tzName) &&
            Objects.equals(rdate, that.rdate) &&
            Objects.equals(rrule, that.rrule) &&
            Objects.equals(comment, that.comment);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares, so equal observances always get equal
    // hashes.
    return Objects.hash(messageKey, eventKey, timezoneKey, name, dtstart, tzOffsetFrom, tzOffsetTo, tzName, rdate, rrule, comment);
  }

}
