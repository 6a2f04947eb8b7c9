/*
 * Maps one row of the Attendee table to and from Android provider types: toContentValues turns the
 * fields into ContentValues for writing, and restore fills them back from a cursor row read with
 * CONTENT_PROJECTION. CONTENT_URI is a static that stays null until init() is called, and restore
 * copies its current value into mBaseUri, so init must run before rows are restored. Equality and
 * hashing cover the eight data fields but not mId.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Objects;

/**
 * attendee
 */
public final class Attendee extends EmailContent{
  /**
   * 内容提供器url
   */
  public static Uri CONTENT_URI;
  /**
   * 表名
   */
  public static final String TABLE_NAME="Attendee";

  /**
   * 表各字段
   */
  public interface AttendeeColumn{
    /**
     * These names are shared by CONTENT_PROJECTION and toContentValues; _ID is read by restore but
     * never put into ContentValues, so the row id is not part of the written values.
     */
    String _ID="_id";
    String MESSAGE_KEY="messageKey";
    String EVENT_KEY="eventKey";
    String EVENT_UID="eventUid";
    String NAME="name";
    String EMAIL="email";
    String RELATIONSHIP="relationship";
    String TYPE="type";
    String STATUS="status";
  }

  // column id
  /**
   * ID
   */
  public static final int CONTENT_ID_COLUMN = 0;
  /**
   * messageKey
   */
  public static final int CONTENT_MESSAGE_KEY_COLUMN = 1;
  /**
   * eventKey
   */
  public static final int CONTENT_EVENT_KEY_COLUMN = 2;
  /**
   * eventUid
   */
  public static final int CONTENT_EVENT_UID_COLUMN = 3;
  /**
   * name
   */
  public static final int CONTENT_NAME_COLUMN = 4;
  /**
   * email
   */
  public static final int CONTENT_EMAIL_COLUMN = 5;
  /**
   * relationship
   */
  public static final int CONTENT_RELATIONSHIP_COLUMN = 6;
  /**
   * type
   */
  public static final int CONTENT_TYPE_COLUMN = 7;
  /**
   * status
   */
  public static final int CONTENT_STATUS_COLUMN = 8;

  /**
   * 内容字段
   */
  public static final String[] CONTENT_PROJECTION = {
          AttendeeColumn._ID,
          AttendeeColumn.MESSAGE_KEY,
          AttendeeColumn.EVENT_KEY,
          AttendeeColumn.EVENT_UID,
          AttendeeColumn.NAME,
          AttendeeColumn.EMAIL,
          AttendeeColumn.RELATIONSHIP,
          AttendeeColumn.TYPE,
          AttendeeColumn.STATUS};

  /**
   * Builds CONTENT_URI by appending /attendee to EmailContent.CONTENT_URI; until this runs the
   * field is null.
   */
  public static void init(){
    CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/attendee");
  }

  /**
   * messageKey and eventKey default to 0 when never set, and toContentValues writes that 0 rather
   * than leaving the column out.
   */
  private long messageKey;
  private long eventKey;
  // text
  private String eventUid;
  // text
  private String name;
  // text
  private String email;

  /**
   * relationship, type and status are raw ints with no range checks here; any value set is written
   * and compared as given.
   */
  private int relationship;
  private int type;
  /**
   * integer
   */
  private int status;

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

  public String getEventUid() {
    return eventUid;
  }

  public void setEventUid(String eventUid) {
    this.eventUid = eventUid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public int getRelationship() {
    return relationship;
  }

  public void setRelationship(int relationship) {
    this.relationship = relationship;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Attendee attendee = (Attendee) o;
    // Compares every persisted field but not mId or mBaseUri, so two rows with different ids and
    // identical values are equal; strings go through Objects.equals, so two nulls match.
    return messageKey == attendee.messageKey &&
            eventKey == attendee.eventKey &&
            relationship == attendee.relationship &&
            type == attendee.type &&
            status == attendee.status &&
            Objects.equals(eventUid, attendee.eventUid) &&
            Objects.equals(name, attendee.name) &&
            Objects.equals(email, attendee.email);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields that equals compares, so equal attendees always get equal
    // hashes.
    return Objects.hash(messageKey, eventKey, eventUid, name, email, relationship, type, status);
  }

  @Override
  public ContentValues toContentValues() {
    // Only the eight data columns are put; a null string field is stored as a null value for its
    // column.
    ContentValues values=new ContentValues();
    values.put(AttendeeColumn.MESSAGE_KEY,messageKey);
    values.put(AttendeeColumn.EVENT_KEY,eventKey);
    values.put(AttendeeColumn.EVENT_UID,eventUid);
    values.put(AttendeeColumn.NAME,name);
    values.put(AttendeeColumn.EMAIL,email);
    values.put(AttendeeColumn.RELATIONSHIP,relationship);
    values.put(AttendeeColumn.TYPE,type);
    values.put(AttendeeColumn.STATUS,status);
    return values;
  }

  @Override
  public void restore(Cursor cursor) {
    // Reads by fixed index, so the cursor must come from a query using CONTENT_PROJECTION in that
    // order; any other column order could fill the wrong fields. mBaseUri is set from CONTENT_URI
    // as it stands at this moment.
    mBaseUri = CONTENT_URI;
    mId = cursor.getLong(CONTENT_ID_COLUMN);
    messageKey=cursor.getLong(CONTENT_MESSAGE_KEY_COLUMN);
    eventKey=cursor.getLong(CONTENT_EVENT_KEY_COLUMN);
    eventUid=cursor.getString(CONTENT_EVENT_UID_COLUMN);
    name=cursor.getString(CONTENT_NAME_COLUMN);
    email=cursor.getString(CONTENT_EMAIL_COLUMN);
    relationship=cursor.getInt(CONTENT_RELATIONSHIP_COLUMN);
    type=cursor.getInt(CONTENT_TYPE_COLUMN);
    status=cursor.getInt(CONTENT_STATUS_COLUMN);
  }
}
